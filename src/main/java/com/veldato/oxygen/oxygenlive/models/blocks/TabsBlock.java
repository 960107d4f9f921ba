/*
 * Describes a block of type "tabs" whose settings class is TabSetting and whose default height is
 * 49 units scaled by AppResource.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.settings.TabSetting;

/**
 * A Class for Blocks with "type==tabs"
 */
public class TabsBlock extends Block {

    @Override
    public String getType() {
        return "tabs";
    }

    @Override
    public int getDefaultHeight() {
        return AppResource.getInstance().getScaledDimension(49);
    }

    @Override
    public Class getSettingClass() {
        return TabSetting.class;
    }

}
