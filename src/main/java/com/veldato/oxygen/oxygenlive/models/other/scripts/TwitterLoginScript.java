package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.TwitterMgr;

public class TwitterLoginScript extends Script
{
	@Override
	public String getType()
	{	return "twitter_login";		}

	/**
	 * The outcome arrives later as the view event twitterLoginSuccess or twitterLoginFailure. The
	 * context must be an AppViewControllerActivity, otherwise the cast throws.
	 */
	@Override
	public boolean exec(Activity context)
	{
		new TwitterMgr((AppViewControllerActivity) context).login();
		return true;
	}
}
