package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.settings.TabbedContainerSetting;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==tabbedContainer"
 */
public class TabbedContainerBlock extends Block {

    @Override
    public String getType() {
        return "tabbedContainer";
    }

    @Override
    public Class getSettingClass() {
        return TabbedContainerSetting.class;
    }

    /**
     * tabsColor=COLOR_INT
     *
     * The color of the tab bar.
     */
    public int getTabsColor (){
        // The expanded value goes straight to parseColor, null included, so an absent tabsColor
        // gets whatever parseColor returns for it.
        return Util.parseColor(expandKey("tabsColor"));
    }
}
