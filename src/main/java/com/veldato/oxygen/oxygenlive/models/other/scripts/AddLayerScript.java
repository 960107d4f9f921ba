/*
 * Adds the view named by the view key as a layer on the hosting activity.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;

public class AddLayerScript extends Script {

	@Override
	public String getType() {
		return "layer_add";
	}

	/**
	 * The context must be an AppViewControllerActivity; any other activity makes the cast throw.
	 */
	@Override
	public boolean exec(Activity context) {
		((AppViewControllerActivity) context).addLayer(getViewId());
		return true;
	}

	private String getViewId() {
		return expandKey("view");
	}
	
}
