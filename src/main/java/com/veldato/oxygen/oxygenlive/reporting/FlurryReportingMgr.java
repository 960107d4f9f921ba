package com.veldato.oxygen.oxygenlive.reporting;

import android.content.Context;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;

import java.util.Map;

/**
 * Reporting of type "flurry". The analytics service itself is not part of this build, so each event
 * and each session start/end is handed to LogMgr. Sessions are logged only once app.xml has
 * configured this reporting (TrackingMgr.hasFlurry).
 */
public class FlurryReportingMgr extends ReportingMgr {

	private static final String CLASS_TAG = FlurryReportingMgr.class.getSimpleName();

	public FlurryReportingMgr() {
		TrackingMgr.getInstance().setHasFlurry(true);
	}

	public static void onStartSession(Context context) {
		logSession("start", context);
	}

	public static void onEndSession(Context context) {
		logSession("end", context);
	}

	private static void logSession(String what, Context context) {
		if (TrackingMgr.getInstance().hasFlurry() && LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, String.format("session %s: %s", what,
					context != null ? context.getClass().getSimpleName() : null));
		}
	}

	@Override
	protected void report(String eventName, Map<String, String> parameters) {
		if (isLoggable()) {
			LogMgr.info(CLASS_TAG, parameters.isEmpty() ? String.format("event %s", eventName)
					: String.format("event %s %s", eventName, parameters));
		}
	}
}
