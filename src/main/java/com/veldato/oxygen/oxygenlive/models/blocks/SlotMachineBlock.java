/*
 * Describes a block of type "slotMachine" with no settings class and a default height of 250 units
 * passed through getScaledDimension.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;

/**
 * A Class for Blocks with "type==slotMachine"
 */
public class SlotMachineBlock extends Block {

    @Override
    public String getType() {
        return "slotMachine";
    }

    @Override
    public int getDefaultHeight() {
        return AppResource.getInstance().getScaledDimension(250);
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

}
