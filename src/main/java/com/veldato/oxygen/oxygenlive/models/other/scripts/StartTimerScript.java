package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.math.BigDecimal;

public class StartTimerScript extends Script {
	private static final String CLASS_TAG = StartTimerScript.class.getSimpleName();

	@Override
	public String getType() {
		return "view_timer_start";
	}

	/**
	 * (Re)starts the app-wide view timer; when it fires, the current view gets timerExpiration.
	 * seconds may hold a fraction. A missing or non-numeric value starts nothing and fails the
	 * step.
	 */
	@Override
	public boolean exec(Activity context) {
		String seconds = Util.blankIfNull(expandKey("seconds"));
		BigDecimal interval;
		try {
			interval = new BigDecimal(seconds);
		} catch (NumberFormatException e) {
			LogMgr.warn(CLASS_TAG, "Invalid timer seconds: " + seconds);
			return false;
		}
		AppResource.getInstance().startViewTimer(interval);
		return true;
	}
}
