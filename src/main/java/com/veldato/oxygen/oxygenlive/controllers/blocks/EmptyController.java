/*
 * Provides a blank block: a plain View painted with the block's background that takes no focus or
 * clicks, and refreshView has nothing to update.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.EmptyBlock;

public class EmptyController extends BlockViewController {

	public EmptyController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return EmptyBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {

		View emptyView = new View(context);

		// set the bg
		setLayoutBackground(context, emptyView, block);

		// make unselectable
		emptyView.setFocusable(false);
		// Being neither focusable nor clickable, the view is skipped by key focus and ignores
		// taps.
		emptyView.setClickable(false);

		return emptyView;
	}

	@Override
	public void refreshView() {
		// n/a
	}
}
