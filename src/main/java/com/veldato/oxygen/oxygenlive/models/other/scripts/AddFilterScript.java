/*
 * Adds a filter criterion to a feed's query manager, optionally clearing that field's existing
 * filters first so the new criterion replaces them instead of adding to them.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

public class AddFilterScript extends Script {

	@Override
	public String getType() {
		return "db_filter";
	}

	private DataSourcePath getFeed() {
		// feed and field are read raw with getAttribute, while criteria and replacement go through
		// expandKey.
		return new DataSourcePath(getAttribute("feed"));
	}
	
	private DataSourcePath getField() {
		return new DataSourcePath(getAttribute("field"));
	}
	
	private String getCriteria() {
		return expandKey("criteria");
	}
	
	private boolean isReplacement() {
		return Util.getBool(expandKey("replacement"));
	}
	
	@Override
	public boolean exec(Activity context) {
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
		// Returns false without touching any filters when no manager exists for the feed.
		if(queryMgr == null) {
			return false;
		}
		if(isReplacement()) {
			queryMgr.clearQueryFiltersForPath(getField());
		}
		queryMgr.addQueryFilterWithPath(getField(), getCriteria());
		return true;
	}
}
