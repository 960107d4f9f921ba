/*
 * Clears query filters on a feed's query manager, either all of them or only those for one field.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;

public class ClearFiltersScript extends Script {

	@Override
	public String getType() {
		return "db_filter_clear";
	}

	private DataSourcePath getFeed() {
		// feed and field come straight from attributesMap, with no call to expandKey.
		return new DataSourcePath(attributesMap.get("feed"));
	}
	
	private DataSourcePath getField() {
		return new DataSourcePath(attributesMap.get("field"));
	}
	
	@Override
	public boolean exec(Activity context) {
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
		if(queryMgr == null) {
			return false;
		}
		DataSourcePath path = getField();
		// A field path with no column clears every filter on the manager; otherwise only the
		// filters for that path are removed.
		if(TextUtils.isEmpty(path.getColumn())) {
			queryMgr.clearQueryFilters();
		} else {
			queryMgr.clearQueryFiltersForPath(path);
		}
		return true;
	}
	
}
