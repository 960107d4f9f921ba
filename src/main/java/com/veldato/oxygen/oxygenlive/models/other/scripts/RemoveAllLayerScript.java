/*
 * Calls removeAllLayers on the activity for type "layer_remove_all". The activity must be an
 * AppViewControllerActivity for the cast to succeed.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;

public class RemoveAllLayerScript extends Script
{
	@Override
	public String getType()
	{
		return "layer_remove_all";
	}

	@Override
	public boolean exec(Activity context)
	{
		((AppViewControllerActivity) context).removeAllLayers();
		return true;
	}
}
