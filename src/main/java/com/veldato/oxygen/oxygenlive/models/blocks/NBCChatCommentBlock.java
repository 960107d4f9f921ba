/*
 * Reads the comment type, asset, show and user ids and a keyboard flag for a block with type
 * identifier "nbcChatComment", each by expanding one attribute key. The string values pass through
 * blankIfNull, and the block has no settings class.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.util.Util;

public class NBCChatCommentBlock extends Block
{

    @Override
    public String getType()
    {
        return "nbcChatComment";
    }

    @Override
    public Class getSettingClass()
    {
        return null;
    }


    public String getCommentType()
    {
        return Util.blankIfNull(expandKey("commentType"));
    }

    public String getAssetID()
    {
        return Util.blankIfNull(expandKey("assetId"));
    }

    public String getShowID()
    {
        return Util.blankIfNull(expandKey("showId"));
    }

    public String getUserID()
    {
        return Util.blankIfNull(expandKey("userId"));
    }

    public boolean showsKeyboard()
    {
        return Util.getBool(expandKey("showKeyboard"));
    }

}
