/*
 * Calls refresh on the activity for type "view_refresh". The activity must be an
 * AppViewControllerActivity, or the cast throws.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;

public class RefreshViewScript extends Script
{
	@Override
	public String getType()
	{
		return "view_refresh";
	}

	@Override
	public boolean exec(Activity context)
	{
		((AppViewControllerActivity) context).refresh();
		return true;
	}
}
