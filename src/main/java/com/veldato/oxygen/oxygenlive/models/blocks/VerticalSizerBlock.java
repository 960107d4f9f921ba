package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==verticalSizer"
 */
public class VerticalSizerBlock extends Block {
		
	@Override
	public String getType() {
		return "verticalSizer";
	}

    @Override
    public Class getSettingClass() {
        return null;
    }

    /**
     * A reference to the other block which we should size against.
     * parentBlock=
     */
    public String getParentBlockId() {
        // Blank when parentBlock is absent; otherwise it holds the id of the block to size
        // against.
        return Util.blankIfNull(expandKey("parentBlock"));
    }

    /**
     * The width as an integer, scaled to the screen
     * width=
     */
    public int getWidth() {
        // Parsed first, then scaled: width="100" passes 100 to getScaledDimension, and an absent
        // key passes the zeroIfNotValid result.
        return AppResource.getInstance().getScaledDimension( Util.zeroIfNotValid(expandKey("width")) );
    }

}
