package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.TwitterMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

public class TwitterPostScript extends Script
{
	@Override
	public String getType()
	{	return "twitter_post";		}

	private String getMessage()
	{	return Util.blankIfNull(expandKey("message"));	}

	private boolean isSilent()
	{	return Util.getBool(expandKey("silent"));	}

	/**
	 * Null means the links in the message are not shortened.
	 */
	private String getUrlShortenerType()
	{	return expandKey("urlShortener");	}

	/**
	 * A silent post goes out without the post dialog. The outcome arrives later as the view event
	 * twitterPostSuccess or twitterPostFailure. The context must be an AppViewControllerActivity,
	 * otherwise the cast throws.
	 */
	@Override
	public boolean exec(Activity context)
	{
		new TwitterMgr((AppViewControllerActivity) context).post(getMessage(), getReportingValue(),
				isSilent(), getUrlShortenerType());
		return true;
	}
}
