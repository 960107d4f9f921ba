/*
 * Stands in for any block that has no real view. It reports UnimplementedBlock as its block class.
 * When asked for a view, it logs the block's name and ID at info level and returns null, so
 * nothing is shown. Refreshing does nothing.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.util.Log;
import android.view.View;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.UnimplementedBlock;

public class UnimplementedController extends BlockViewController
{
	private static final String CLASS_TAG = UnimplementedController.class.getSimpleName();
	
	public UnimplementedController(Block block)
	{
		super(block);
	}
	
	public Class getBlockClass()
	{
		return UnimplementedBlock.class;
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) 
	{
		if (LogMgr.isLoggable(Log.INFO))
		{
			LogMgr.info(CLASS_TAG, "Block not implemented: " + this.block.getName() + " Block ID: " + this.block.getBlockID());
		}
		return null;
	}

	@Override
	public void refreshView() 
	{
	}
}
