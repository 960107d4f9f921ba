/*
 * Resolves template expressions to strings by looking each one up in a different source: the
 * dictionary, the current row of a data-source query, the current favorite, a query's filter
 * criteria, or a fixed set of system values. Every lookup ends in blankIfNull, so callers get a
 * string and never null. A null or empty result becomes "" and logs the expression that failed.
 * The exception is text, which passes its input through without logging.
 */
package com.veldato.oxygen.oxygenlive.util;

import android.os.Build;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.DataObject;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.managers.FacebookMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.managers.TwitterMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.Favorite;

import java.util.Calendar;
import java.util.TimeZone;

public class TemplateExpander {
	
	private static final String CLASS_TAG = TemplateExpander.class.getSimpleName();
	
	/**
	 * Returns the dictionary value for the key. dictRemove does the same but also takes the entry
	 * out of the dictionary.
	 */
	public static String dict(String expr) {
		String result = DictMgr.getInstance().getDictValueForKey(expr);
		return blankIfNull(result, expr);
	}
	
	public static String dictRemove(String expr) {
		String result = DictMgr.getInstance().removeDictValueForKey(expr);
		return blankIfNull(result, expr);
	}
	
	/**
	 * Parses the expression into a data-source path, finds that source's QueryMgr, and reads the
	 * named column from the current row of its current results. A missing manager, missing results
	 * or missing row gives "".
	 */
	public static String ds(String expr) {
		String result = null;
		DataSourcePath dsPath = new DataSourcePath(expr);
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(dsPath);
		if (queryMgr != null) {
			QueryResults currentQueryResults = queryMgr.getCurrentQueryResults();
			if (currentQueryResults != null) {
				DataObject aDataObject = currentQueryResults.getCurrentRow();
				if (aDataObject != null || dsPath.getColumn().equals("_count") || dsPath.getColumn().equals("_index")) {
					// "_count" and "_index" are reserved column names answered from the result
					// set, not the row. They are reached even when no current row exists.
					if (dsPath.getColumn().equals("_count")) {
						result = Integer.toString(currentQueryResults.getCount());
					} else if (dsPath.getColumn().equals("_index")) {
						// The index is 1-based. A cursor index of 4 gives "5", and an empty result
						// set gives "0" whatever the cursor holds.
						if (currentQueryResults.getCount() == 0) {
							result = "0";
						} else {
							result = Integer.toString(currentQueryResults.getCursorIndex() + 1);
						}
					} else {
						// The row is non-null here, because the guard above only lets a null row
						// through for the two reserved columns.
						result = aDataObject.getObjectForKey(dsPath.getColumn());
					}
				}
			}
		}
		return blankIfNull(result, expr);
	}
	
	/**
	 * Reads the column from the stored data of the favorite currently tied to this data-source
	 * path.
	 */
	public static String fave(String expr) {
		String result = null;
		DataSourcePath dsPath = new DataSourcePath(expr);
		Favorite faveObject = Favorite.getCurrentFavoriteForDataSourcePath(dsPath);
		if (faveObject != null) {
			result = faveObject.getDataObjectDict().get(dsPath.getColumn());
		}
		return blankIfNull(result, expr);
	}
	
	public static String filter(String expr) {
		String result = null;
		DataSourcePath dsPath = new DataSourcePath(expr);
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(dsPath);
		
		if (queryMgr != null) {
			result = queryMgr.getCriteriaForQueryFilterPath(dsPath);
		}
		
		return blankIfNull(result, expr);
	}
	
	
	/**
	 * Names are matched case-insensitively, and any unrecognised name expands to "". For example,
	 * version "2.1" with build "45" on an ad-hoc build gives "2.1.45_adhoc".
	 */
	public static String sys(String expr) {
		String result = null;
		if (expr.equalsIgnoreCase("version")) {
			result = String.format("%s.%s%s", AppResource.getInstance().getAppVersion(), AppResource.getInstance().getAppBuild(), AppResource.getInstance().isAdHocBuild() ? "_adhoc" : "");
		} else if (expr.equalsIgnoreCase("localTime")) {
			Calendar localCal = Calendar.getInstance();
			// Seconds since the epoch, with the milliseconds dropped by integer division.
			long localTime = localCal.getTimeInMillis() / 1000;
			result = String.valueOf(localTime);
		} else if (expr.equalsIgnoreCase("gmtTime")) {
			Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			long gmtTime = gmtCal.getTimeInMillis() / 1000;
			result = String.valueOf(gmtTime);
		} else if (expr.equalsIgnoreCase("osVersion")) {
			result = Build.VERSION.RELEASE;
		} else if (expr.equalsIgnoreCase("viewReportingName")) {
			result = AppResource.getInstance().getCurrentViewReportingName();
		} else if (expr.equalsIgnoreCase("facebookUsername")) {
			result = FacebookMgr.getInstance(null).getUserName();
		} else if (expr.equalsIgnoreCase("facebookPicture")) {
			result = FacebookMgr.getInstance(null).getUserPictureUrl();
		} else if (expr.equalsIgnoreCase("twitterUsername")) {
			result = TwitterMgr.mScreenName;
		} else if (expr.equalsIgnoreCase("twitterPicture")) {
			result = TwitterMgr.mPictureUrl;
		} else if (expr.equalsIgnoreCase("networkStatus")) {
			result = ConnectionChangeReceiver.getConnectivityTypeText();
		}
		return blankIfNull(result, expr);
	}
	
	/**
	 * Returns the expression unchanged, or "" when it is empty. Passing null as the second
	 * argument keeps blankIfNull from logging.
	 */
	public static String text(String expr) {
		return blankIfNull(expr, null);
	}
	
	/**
	 * Treats null and "" alike. The expression is used only for the log message, and a null
	 * expression suppresses logging.
	 */
	private static String blankIfNull(String result, String expr) {
		if (TextUtils.isEmpty(result)) {
			result = "";
			if (expr != null && LogMgr.isLoggable(4)) {
				LogMgr.info(CLASS_TAG, String.format("failed to expand template %s", expr));
			}
		}
		return result;
	}
	
}
