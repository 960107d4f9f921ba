/*
 * Runs the "db_sort" event step: it parses the "feed" attribute into a data source path, asks
 * AppResource for that feed's local query manager, and sets the manager's sort field from the
 * "field" path and the "desc_sort" flag.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

public class SetSortFieldScript extends Script {
	private static final String CLASS_TAG = SetSortFieldScript.class.getSimpleName();

	@Override
	public String getType() {
		return "db_sort";
	}

	/**
	 * feed and field are read raw, as in AddFilterScript. desc_sort is expanded.
	 */
	private DataSourcePath getFeed() {
		return new DataSourcePath(getAttribute("feed"));
	}

	private DataSourcePath getField() {
		// A field such as "/1350/event/starttime" parses to database "1350", table "event" and
		// column "starttime"; a missing attribute gives a null database and an empty table and
		// column.
		return new DataSourcePath(getAttribute("field"));
	}

	private boolean isDescending() {
		return Util.getBool(expandKey("desc_sort"));
	}

	/**
	 * Only local feeds can be sorted; any other feed fails the step.
	 */
	@Override
	public boolean exec(Activity context) {
		LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(getFeed());
		if (queryMgr == null) {
			LogMgr.warn(CLASS_TAG, "No local feed to sort: " + getAttribute("feed"));
			// Returning false stops the rest of the event's step list.
			return false;
		}
		queryMgr.setSortField(getField(), isDescending());
		return true;
	}
}
