/*
 * Binds TabsBlock to a controller that builds nothing: getViewLayout returns null and refreshView
 * does nothing.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.TabsBlock;

/**
 * Corresponds to a TabsBlock.
 * <p/>
 * This controller provides no view of its own.
 */
public class TabsController extends BlockViewController {
    public TabsController(Block block) {
        super(block);
    }

    @Override
    public Class getBlockClass() {
        return TabsBlock.class;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        // Callers receive null as this block's view.
        return null;
    }

    @Override
    public void refreshView() {

    }
}
