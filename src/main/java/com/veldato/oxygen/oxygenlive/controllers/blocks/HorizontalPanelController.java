/*
 * Lays out the blocks named in a horizontal panel's settings side by side, giving each an equal
 * share of the app width. getViewLayout looks up each setting's block by id, gets a controller for
 * it, and keeps the controllers in mSubControllers. refreshView then refreshes those same
 * controllers, so it reaches nothing until getViewLayout has run.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.HorizontalPanelBlock;
import com.veldato.oxygen.oxygenlive.models.other.settings.HorizontalPanelSetting;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;

import java.util.ArrayList;

public class HorizontalPanelController extends BlockViewController
{
	/**
	 * The same block passed to super, cast once so that its settings can be read.
	 */
	private HorizontalPanelBlock mBlock;
	private ArrayList<BlockViewController> mSubControllers = new ArrayList<BlockViewController>();

	public HorizontalPanelController(Block block)
	{
		super(block);

		mBlock = (HorizontalPanelBlock) block;
	}

	@Override
	public Class getBlockClass()
	{
		return HorizontalPanelBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context)
	{
		// create sub controllers
		ArrayList<Setting> settings = mBlock.getSettings();
		for (Setting setting : settings)
		{
			String blockId = ((HorizontalPanelSetting) setting).getBlock();
			Block block = AppResource.getInstance().getBlockWithID(blockId);
			// Blocks that get no controller are dropped here, so they take no column.
			BlockViewController blockController = BlockViewController.getControllerWithBlock(block);
			if (blockController != null)
			{
				mSubControllers.add(blockController);
			}
		}

		// if it has any controller let's create the view
		if (mSubControllers.size() == 0)
		{
			// With no sub-controllers there is nothing to show, and returning here also keeps the
			// width division below from dividing by zero.
			return null;
		}

		// Integer division gives each column an equal share. For example, a width of 1080 over 3
		// controllers is 360; over 7 it is 154, leaving 2 pixels unused. A controller whose view
		// turns out null still counts here, so its share stays empty.
		int columnSize = AppResource.getInstance().getWidth() / mSubControllers.size();

		// LinearLayout's default orientation is horizontal, so the views sit side by side in
		// settings order.
		LinearLayout layout = new LinearLayout(context);
		for (BlockViewController controller : mSubControllers)
		{
			View view = controller.getView(context);
			if (view != null)
			{
				layout.addView(view, new ViewGroup.LayoutParams(columnSize, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		return layout;
	}

	@Override
	public void refreshView()
	{
		for(BlockViewController controller : mSubControllers)
		{
			controller.refresh();
		}
	}
}
