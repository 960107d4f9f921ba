/*
 * Describes a block of type "toolbar", with a lower-case b unlike the class name. Its settings
 * class is ToolBarSetting, and its default height is 44 units scaled by AppResource.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.settings.ToolBarSetting;

/**
 * A Class for Blocks with "type==toolbar"
 */
public class ToolBarBlock extends Block {

    @Override
    public String getType() {
        return "toolbar";
    }

    @Override
    public Class getSettingClass() {
        return ToolBarSetting.class;
    }
    @Override
    public int getDefaultHeight() {
        return AppResource.getInstance().getScaledDimension(44);
    }
}
