package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;

public class SetContainerBlockScript extends Script {
	private static final String CLASS_TAG = SetContainerBlockScript.class.getSimpleName();

	@Override
	public String getType() {
		return "container_set_block";
	}

	private String getContainerId() {
		return expandKey("container");
	}

	/**
	 * Expanded, so a template can pick the block, e.g. through a TemplateFormatter hook.
	 */
	private String getBlockId() {
		return expandKey("block");
	}

	/**
	 * Shows the block in the container of the current view. The context must be an
	 * AppViewControllerActivity, otherwise the cast throws. Fails when either id is empty.
	 */
	@Override
	public boolean exec(Activity context) {
		String containerId = getContainerId();
		String blockId = getBlockId();
		if (TextUtils.isEmpty(containerId) || TextUtils.isEmpty(blockId)) {
			LogMgr.warn(CLASS_TAG, "container_set_block needs a container and a block: " + containerId + ", " + blockId);
			return false;
		}
		((AppViewControllerActivity) context).replaceBlockInContainer(containerId, blockId);
		return true;
	}
}
