/*
 * Logs a user event for the script type "event_log": it reads the "type" and "value" keys through
 * expandKey, passes each through Util.blankIfNull, and hands both to TrackingMgr's
 * logUserObjectType. exec always returns true.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

public class LogUserEventScript extends Script
{

	@Override
	public String getType()
	{
		return "event_log";
	}

	@Override
	public boolean exec(Activity context)
	{
		TrackingMgr.getInstance().logUserObjectType(getObjectType(), getObjectValue());
		return true;
	}

	private String getObjectType()
	{
		String result = expandKey("type");
		result = Util.blankIfNull(result);
		return result;
	}

	private String getObjectValue()
	{
		String result = expandKey("value");
		result = Util.blankIfNull(result);
		return result;
	}
}
