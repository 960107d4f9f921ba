/*
 * Saves the current row of a feed's query results as a favorite. The feed path comes from the feed
 * key, and its query manager supplies the current row and the column whose value identifies that
 * row.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.DataObject;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.Favorite;

public class AddFavoriteScript extends Script {

	private static final String CLASS = AddFavoriteScript.class.getSimpleName();
	@Override
	public String getType() {
		return "fave_add";
	}

	@Override
	public boolean exec(Activity context) {
		DataSourcePath dsPath = getFeed();
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(dsPath);
		// With no manager for the feed, the script returns false; otherwise it returns true even
		// when nothing was saved.
		if (queryMgr == null) {
			LogMgr.warn(CLASS, "Query Mgr is null for " + dsPath.getDescription());
			return false;
		} else {
			QueryResults queryResults = queryMgr.getCurrentQueryResults();
			DataObject row = queryResults.getCurrentRow();
			String puk = row.getObjectForKey(queryMgr.getPuk());
			// Rows with an empty identifying value are skipped. Others are saved only when
			// getByExample finds no existing favorite.
			if (TextUtils.isEmpty(puk) == false) {
				Favorite favorite = new Favorite(dsPath, puk, row.getDataObjectMap());
				if (favorite.getByExample() == null) {
					favorite.save();
				}
			}
		}
		
		
		return true;
	}

	private DataSourcePath getFeed() {
		return new DataSourcePath(expandKey("feed"));
	}
}
