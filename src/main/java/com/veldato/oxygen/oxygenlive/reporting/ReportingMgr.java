package com.veldato.oxygen.oxygenlive.reporting;

import android.util.Log;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.TabBarBlock;
import com.veldato.oxygen.oxygenlive.models.other.ESView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ReportingMgr is the base of one configured reporting service. AppParser builds it from a
 * &lt;reporting&gt; element (getReportingMgr) and hands it each &lt;var&gt; child (addReportingData);
 * TrackingMgr then forwards every event to it. Each event becomes a name plus parameters that the
 * subclass reports.
 */
public abstract class ReportingMgr {

	private static final String CLASS_TAG = ReportingMgr.class.getSimpleName();

	private static final String TYPE = "type";
	private static final String TYPE_FLURRY = "flurry";

	public enum ReportingLogResult {
		Success, Failure, Cancel, Unknown
	}

	/**
	 * Picks the manager for the element's type attribute. An unknown or missing type gives null,
	 * so nothing is reported for it.
	 */
	public static ReportingMgr getReportingMgr(HashMap<String, String> attributes) {
		String type = attributes != null ? attributes.get(TYPE) : null;

		if (TYPE_FLURRY.equalsIgnoreCase(type)) {
			return new FlurryReportingMgr();
		}

		LogMgr.warn(CLASS_TAG, "Unsupported reporting type: " + type);
		return null;
	}

	/**
	 * Takes one &lt;var name="..." value="..."/&gt; pair of settings. The services' settings (such
	 * as an API key) are for the analytics services, which are not part of this build: none is kept.
	 */
	public void addReportingData(HashMap<String, String> attributes) {
	}

	/**
	 * Reports one event with its parameters (none when empty).
	 */
	protected abstract void report(String eventName, Map<String, String> parameters);

	private static Map<String, String> params(String... keysAndValues) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			parameters.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return parameters;
	}

	public void logEvent(String eventName, String parameterName, String parameterValue) {
		if (parameterName != null) {
			report(eventName, params(parameterName, parameterValue));
		} else {
			report(eventName, params());
		}
	}

	public void logLaunch() {
		report("launch", params());
	}

	public void logTerminate() {
		report("terminate", params());
	}

	public void logMemoryWarning() {
		report("memoryWarning", params());
	}

	public void logActivity(String previousActivityName, String currentActivityName) {
		report("activity", params("previous", previousActivityName, "current", currentActivityName));
	}

	public void logView(ESView view) {
		report("view", params("name", view != null ? view.getReportingName() : null));
	}

	public void logLayer(ESView view) {
		report("layer", params("name", view != null ? view.getReportingName() : null));
	}

	public void logShare(String sharedType, String identifier, ReportingLogResult viaLogResult) {
		report("share", params("type", sharedType, "id", identifier,
				"result", viaLogResult != null ? viaLogResult.name() : null));
	}

	public void logNavigation(String mediaName, int index) {
		report("navigation", params("media", mediaName, "index", String.valueOf(index)));
	}

	public void logTab(TabBarBlock tabBarBlock, String tabName, int index) {
		report("tab", params("block", tabBarBlock != null ? tabBarBlock.getBlockID() : null,
				"view", tabName, "index", String.valueOf(index)));
	}

	public void logVideoStart(String displayName, String src) {
		report("videoStart", params("name", displayName, "src", src));
	}

	public void logVideo(String displayName, String src, String viaLabel) {
		report("video", params("name", displayName, "src", src, "result", viaLabel));
	}

	public void logUserObjectType(String userObjectType, String userObject) {
		report("userObject", params("type", userObjectType, "value", userObject));
	}

	protected static boolean isLoggable() {
		return LogMgr.isLoggable(Log.INFO);
	}
}
