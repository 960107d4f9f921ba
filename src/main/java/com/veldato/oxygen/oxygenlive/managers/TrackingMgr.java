/*
 * Fans tracking calls out to a list of registered ReportingMgr instances held by one shared
 * instance. Each log method loops over the list in registration order and makes the matching call
 * on every entry; with nothing registered, calls do nothing. A separate boolean is stored and
 * returned but is not read by any forwarding method.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.util.Log;

import com.veldato.oxygen.oxygenlive.models.blocks.TabBarBlock;
import com.veldato.oxygen.oxygenlive.models.other.ESView;
import com.veldato.oxygen.oxygenlive.reporting.ReportingMgr;

import java.util.ArrayList;

/**
 * TrackingMgr forwards tracking calls to all registered reporting services
 */

public class TrackingMgr {
	private static final String CLASS_TAG = TrackingMgr.class.getSimpleName();
	private static TrackingMgr sharedMgr = null;
	/**
	 * Duplicates are allowed, so registering the same reporter twice delivers each event to it
	 * twice.
	 */
	private ArrayList<ReportingMgr> mReportingMgrs;
	private boolean mHasFlurry;
	
	/**
	 * getInstance
	 * @return TrackingMgr
	 */
	public static synchronized TrackingMgr getInstance() {
		if (sharedMgr == null) {
			sharedMgr = new TrackingMgr();
		}

		return sharedMgr;
	}
	
	private TrackingMgr() {
		mReportingMgrs = new ArrayList<ReportingMgr>();
	}
	
	/**
	 * addReportingMgr
	 * @param reportingMgr
	 */
	public void addReportingMgr(ReportingMgr reportingMgr) {
		// Only an info message, so it is dropped on builds whose threshold is WARN.
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, String.format("enabled reporting of type %s", reportingMgr.getClass().getSimpleName()));
		}

		mReportingMgrs.add(reportingMgr);
	}
	
	/**
	 * logEvent
	 * @param eventName
	 * @param parameterName
	 * @param parameterValue
	 */
	public void logEvent(String eventName, String parameterName, String parameterValue) {

		// An exception thrown by one reporter propagates out of the loop, so reporters later in
		// the list miss that event.
		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logEvent(eventName, parameterName, parameterValue);
		}
	}
	
	/**
	 * logLaunch
	 */
	public void logLaunch() {

		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logLaunch();
		}

	}
	
	/**
	 * logTerminate
	 */
	public void logTerminate() {
		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logTerminate();
		}
	}
	
	/**
	 * logMemoryWarning
	 */
	public void logMemoryWarning() {

		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logMemoryWarning();
		}
	}
	
	/**
	 * logActivity
	 * @param previousActivityName
	 * @param currentActivityName
	 */
	public void logActivity(String previousActivityName, String currentActivityName) {

		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logActivity(previousActivityName, currentActivityName);
		}
	}
	
	/**
	 * logView
	 * @param view
	 */
	public void logView(ESView view) {

		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logView(view);
		}
	}

	/**
	 * Forwards to logView with the view being returned to, so reporters see a back step as an
	 * ordinary view event with no separate back call.
	 */
	public void logBack(ESView previousView) {
		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logView(previousView);
		}
	}
	
	/**
	 * logLayer
	 * @param view
	 */
	public void logLayer(ESView view) {
		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logLayer(view);
		}
	}
	/**
	 * logShare
	 * @param sharedType
	 * @param identifier
	 * @param viaLogResult
	 */
	public void logShare(String sharedType, String identifier, ReportingMgr.ReportingLogResult viaLogResult) {

		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logShare(sharedType, identifier, viaLogResult);
		}
	}

	/**
	 * logNavigation
	 * @param mediaName
	 * @param index
	 */
	public void logNavigation(String mediaName, int index) {

		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logNavigation(mediaName, index);
		}
	}
	
	/**
	 * logTab
	 * @param tabBarBlock
	 * @param tabName
	 * @param index
	 */
	public void logTab(TabBarBlock tabBarBlock, String tabName, int index) {

		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logTab(tabBarBlock, tabName, index);
		}
	}
	
	/**
	 * logVideoStart
	 * @param displayName
	 * @param src
	 */
	public void logVideoStart(String displayName, String src) {
		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logVideoStart(displayName, src);
		}
	}
	
	/**
	 * logVideo
	 * @param displayName
	 * @param src
	 * @param viaLabel
	 */
	public void logVideo(String displayName, String src, String viaLabel) {
		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logVideo(displayName, src, viaLabel);
		}
	}

	/**
	 * logUserObjectType
	 * @param userObjectType
	 * @param userObject
	 */
	public void logUserObjectType(String userObjectType, String userObject) {
		for (ReportingMgr reportingMgr : mReportingMgrs) {
			reportingMgr.logUserObjectType(userObjectType, userObject);
		}
	}

	/**
	 * setHasFlurry
	 * 
	 * @param hasFlurry
	 */
	public void setHasFlurry(boolean hasFlurry) {
		// Set and read only through this pair of methods; it has no effect on which reporters
		// receive events.
		mHasFlurry = hasFlurry;
	}
	
	/**
	 * hasFlurry
	 * 
	 * @return boolean
	 */
	public boolean hasFlurry() {
		return mHasFlurry;
	}
}
