package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.JumptapAdBlock;

/**
 * block view controller for Jumptap native ad
 */
public class JumptapAdController extends BlockViewController {

    /**
     * Constructor with block
     *
     * @param block - The corresponding Block model object
     */
    public JumptapAdController(final Block block) {
        // The block goes to the base class unchanged; this controller keeps no state of its own.
        super(block);
    }

    /**
     * Get class of Jumptap Ad block
     *
     * @return JumptapAdBlock.class - Jumptap Ad block class
     */
    @Override
    public Class getBlockClass() {
        return JumptapAdBlock.class;
    }

    /* (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController#getViewLayout(com.veldato.oxygen.oxygenlive.AppViewControllerActivity)
    */
    @Override
    public View getViewLayout(final AppViewControllerActivity context) {
        // No view is provided for this ad block
        return null;
    }

    /**
     * There is nothing to refresh, since getViewLayout provides no view.
     */
    @Override
    public void refreshView() {

    }

}
