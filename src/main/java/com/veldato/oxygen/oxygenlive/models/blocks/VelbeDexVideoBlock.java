package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==velbeDexVideo"
 */
public class VelbeDexVideoBlock extends Block {

    @Override
    public String getType() {
        return "velbeDexVideo";
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    /*
    channelId=   - the ID of the stream from which to display the velbedex video
     */
    public Integer getChannelId() {
        // Parsed with zeroIfNotValid like the int getters in other blocks, then returned as
        // Integer.
        return Util.zeroIfNotValid(expandKey("channelId"));
    }
}
