/*
 * Block controller that supplies no view: getBlockClass and getViewLayout both return null, and
 * refreshView does nothing.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;

public class AdMarvelAdController extends BlockViewController {

    public AdMarvelAdController(Block block) {
        super(block);
    }

    @Override
    public Class getBlockClass()
    {
        return null;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        return null;
    }

    @Override
    public void refreshView()
    {
    }
}
