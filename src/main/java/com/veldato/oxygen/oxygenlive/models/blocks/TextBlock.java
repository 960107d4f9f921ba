package com.veldato.oxygen.oxygenlive.models.blocks;

import android.view.Gravity;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==text"
 */
public class TextBlock extends Block {
	
	@Override
	public String getType() {
		return "text";
	}

    @Override
    public Class getSettingClass() {
        return null;
    }

	/**
	 * text=
	 */
	public String getText() {
		// Never null for callers because of blankIfNull.
		return Util.blankIfNull(expandKey("text"));
	}

	@Override
	public int getDefaultHeight() {
		return AppResource.getInstance().getScaledDimension(44);
	}

	/**
     * fontSpecifier=font to use for text, supports things like:
     * "14", "14 bold", "14 italic", "pt14 italic", "p14", etc.
     */
    public FontSpec getFontSpec() {
        String font = expandKey("font");
        // Null when font is absent, so no default font is imposed here.
        return font != null ? new FontSpec(font) : null;
    }

    /**
     * maxLines=maximum lines allowed, defaults to 0
     */
    public int getMaxLines() {
        // Unlike TextListBlock, no lower bound is applied, so 0 or an invalid value reaches the
        // caller as is.
        return Util.zeroIfNotValid(expandKey("maxLines"));
    }

    /**
     * The padding to be applied to the text, default is no padding.
     * innerMarginLeft=
     */
    public int getPaddingLeft() {
        return Util.zeroIfNotValid(expandKey("innerMarginLeft"));
    }
    
    /**
     * innerMarginTop=
     */
    public int getPaddingTop() {
        return Util.zeroIfNotValid(expandKey("innerMarginTop"));
    }
    
    /**
     * innerMarginRight=
     */
    public int getPaddingRight() {
        return Util.zeroIfNotValid(expandKey("innerMarginRight"));
    }
    
    /**
     * innerMarginBottom=
     */
    public int getPaddingBottom() {
        return Util.zeroIfNotValid(expandKey("innerMarginBottom"));
    }
    
	public int getAlignment() {
		// Horizontal and vertical Gravity flags use separate bits, so adding them equals OR-ing
		// them. For example, Right (0x05) plus Bottom (0x50) gives 0x55.
		return getHorizontalAlignment() + getVerticalAlignment();
	}

	/**
	 * values=Left, Center, or Right (default: Left)
	 */
	private int getHorizontalAlignment() {
		String alignment = Util.blankIfNull(expandKey("alignment"));
		// Exact, case-sensitive match; anything else, including blank or "center", falls back to
		// LEFT.
		return alignment.equals("Center") ? Gravity.CENTER_HORIZONTAL :
			(alignment.equals("Right") ? Gravity.RIGHT : Gravity.LEFT);
	}

	/**
	 * values=Top, Center, or Bottom (default: Top)
	 */
	private int getVerticalAlignment() {
		String alignment = Util.blankIfNull(expandKey("verticalAlignment"));
		// Exact, case-sensitive match; anything else, including blank, falls back to TOP.
		return alignment.equals("Center") ? Gravity.CENTER_VERTICAL :
			(alignment.equals("Bottom") ? Gravity.BOTTOM : Gravity.TOP );
	}
}
