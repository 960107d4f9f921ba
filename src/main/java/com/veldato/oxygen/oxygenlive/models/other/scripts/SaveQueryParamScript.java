/*
 * Counterpart of the "db_restore" script for type "db_save". It builds a DataSourcePath from the
 * raw "feed" attribute and calls saveQueryState on its LocalQueryMgr only when one is found. exec
 * returns true either way.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;

public class SaveQueryParamScript extends Script
{
	@Override
	public String getType()
	{
		return "db_save";
	}

	@Override
	public boolean exec(Activity context)
	{
		LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(getFeed());
		if (queryMgr != null)
		{
			queryMgr.saveQueryState();
		}

		return true;
	}

	private DataSourcePath getFeed()
	{
		String result = attributesMap.get("feed");
		return new DataSourcePath(result);
	}
}
