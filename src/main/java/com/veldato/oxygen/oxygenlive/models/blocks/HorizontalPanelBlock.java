/*
 * Binds the type identifier "horizontalPanel" to HorizontalPanelSetting as its settings class and
 * adds no getters of its own.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.settings.HorizontalPanelSetting;

public class HorizontalPanelBlock extends Block
{
    @Override
    public String getType()
    {
        return "horizontalPanel";
    }

    @Override
    public Class getSettingClass()
    {
        return HorizontalPanelSetting.class;
    }
}
