/*
 * Refreshes the block named by the "block" key, after Util.blankIfNull, on the activity cast to
 * AppViewControllerActivity. Any other activity type makes the cast throw ClassCastException. exec
 * returns true.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.util.Util;

public class RefreshBlockScript extends Script
{
	@Override
	public String getType()
	{
		return "block_refresh";
	}

	@Override
	public boolean exec(Activity context)
	{
		((AppViewControllerActivity) context).refreshBlock(getBlockId());
		return true;
	}

	private String getBlockId()
	{
		String result = expandKey("block");
		result = Util.blankIfNull(result);
		return result;
	}

}
