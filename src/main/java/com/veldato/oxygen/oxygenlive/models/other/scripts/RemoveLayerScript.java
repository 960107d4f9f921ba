/*
 * Passes the expanded "view" key, without null handling, to removeLayer on the activity for type
 * "layer_remove". The activity is cast to AppViewControllerActivity.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;

public class RemoveLayerScript extends Script
{
	@Override
	public String getType()
	{
		return "layer_remove";
	}

	@Override
	public boolean exec(Activity context)
	{
		((AppViewControllerActivity) context).removeLayer(getViewId());
		return true;
	}

	private String getViewId()
	{
		return expandKey("view");
	}
}
