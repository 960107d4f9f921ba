package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.controllers.other.ActionSheetController;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.ActionSheetBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.DialogBlock;

public class ShowActionSheetScript extends Script {
	private static final String CLASS_TAG = ShowActionSheetScript.class.getSimpleName();

	@Override
	public String getType() {
		return "action_sheet";
	}

	private String getBlockId() {
		return expandKey("block");
	}

	/**
	 * Shows the named action-sheet block, laid out as a dialog when it is a dialog block. The
	 * block's setting events handle the button taps. Fails when the block is not an action sheet.
	 */
	@Override
	public boolean exec(Activity context) {
		Block block = AppResource.getInstance().getBlockWithID(getBlockId());
		if (!(block instanceof ActionSheetBlock)) {
			LogMgr.warn(CLASS_TAG, "Not an action sheet block: " + getBlockId());
			return false;
		}
		new ActionSheetController((ActionSheetBlock) block).showActionSheet(context, block instanceof DialogBlock);
		return true;
	}
}
