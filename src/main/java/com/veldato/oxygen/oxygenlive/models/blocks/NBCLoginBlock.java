/*
 * Describes a block of type "nbcLogin". It has no settings class, a default height of 150 units
 * passed through getScaledDimension, and reads its prompt font and token key from expanded
 * attributes.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==nbcLogin"
 */
public class NBCLoginBlock extends Block {
	
	@Override
	public String getType() {
		return "nbcLogin";
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	@Override
	public int getDefaultHeight() {
		return AppResource.getInstance().getScaledDimension(150);
	}

    public FontSpec getPromptFontSpec() {
        String font = expandKey("promptFont");
        // A missing promptFont gives null rather than a FontSpec, so callers must check for null.
        return font != null ? new FontSpec(font) : null;
    }

    /**
     * tokenKey=dictionary key to insert the token into app storage
     */
    public String getTokenKey() {
        return Util.blankIfNull(expandKey("tokenKey"));
    }
}
