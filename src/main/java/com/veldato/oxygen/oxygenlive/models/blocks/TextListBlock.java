package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.other.settings.TextListSetting;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==textList"
 */
public class TextListBlock extends ListBlock {
	
	@Override
	public String getType() {
		return "textList";
	}

	@Override
	public Class getSettingClass() {
		return TextListSetting.class;
	} 

	/**
     * fontSpecifier=font to use for text, supports things like:
     * "14", "14 bold", "14 italic", "pt14 italic", "p14", etc.
     */
    public FontSpec getFontSpec() {
        String font = expandKey("font");
        // Null when font is absent.
        return font != null ? new FontSpec(font) : null;
    }

    /**
     * maxLines=allowed lines per item (at least 1)
     */
    public int getMaxLines() {
        // Floored at 1, so an absent, zero or negative maxLines gives one line per item, while "3"
        // gives 3.
        return Math.max( Util.zeroIfNotValid( expandKey("maxLines")), 1);
    }
}
