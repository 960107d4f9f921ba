/*
 * Pairs SlotMachineBlock with a controller whose layout is an empty View and whose refreshView
 * does nothing, so the block draws no content of its own and ignores refreshes.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.SlotMachineBlock;

public class SlotMachineController extends BlockViewController{

    public SlotMachineController(Block block) {
        super(block);
    }

    @Override
    public Class getBlockClass() {
        return SlotMachineBlock.class;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        return new View(context);
    }

    @Override
    public void refreshView() {
    }
}
