/*
 * Holds static hooks for scripts and templates. runScript builds a Script from a dictionary and
 * runs it, logging any exception instead of passing it on. TemplateFormatter looks up a show's
 * logo path in the local show table and picks block IDs based on OxygenLive.isLiveShow or on
 * whether an input is empty.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataSource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.HashMap;

public final class ESCustomHooks
{
	public static void runScript(Activity activity, HashMap<String, String> scriptDict) {
		try {
			// The boolean from exec is discarded, so callers cannot tell success from failure.
			Script.getScriptWithDict(scriptDict).exec(activity);
		} catch (Exception ex) {
			LogMgr.error(ESCustomHooks.class.getSimpleName(), Log.getStackTraceString(ex));
		}
	}

public final static class TemplateExpander {
}
public final static class TemplateFormatter {
	public static String logopath(String string) {
		String logopath = "";
		boolean isLiveShow = OxygenLive.isLiveShow(string);
		DataSourcePath path = new DataSourcePath("OL Shows Android", "event", null);
		LocalDataSource dataSource = (LocalDataSource) AppResource.getDataSourceWithDataSourcePath(path);
		// Live shows use the "logopathonair" column
		String sql = "select logopath" + (isLiveShow ? "onair" : "")
				+ " from show where id = \"" + Util.sqlEncode(string) + "\"";
		// Only the first column of the first row is read. With no row or a null cursor, the result
		// stays empty, and the cursor is closed after reading.
		Cursor cursor = dataSource.getDatabase().executeQuery(sql);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				logopath = cursor.getString(0);
			}
			cursor.close();
		}
		return logopath;
	}
	public static String liveChatButtonRow(String string) {
		if (OxygenLive.isLiveShow(string)) {
			return AppResource.getInstance().getBlockWithName("Live Chat Available").getBlockID();
		} else {
			return AppResource.getInstance().getBlockWithName("Live Chat Unavailable").getBlockID();
		}
	}
	public static String isLive(String showId) {
		if (OxygenLive.isLiveShow(showId)) {
			return "live";
		} else {
			return "";
		}
	}
	public static String blockIfEmptyElse(String input, String format) {
		String retVal = null;
	    // format holds two block names separated by single spaces: empty input picks the first,
	    // anything else picks the second. Example: "" with "Empty Full" gives Empty's block ID.
	    // With fewer than two names, the result is blank.
	    String[] blockNames = format.split(" ");
	    if (blockNames.length >= 2) {
	    	int num = input.length() == 0 ? 0 : 1;
	    	retVal = AppResource.getInstance().getBlockWithName(blockNames[num]).getBlockID();
	    }
	    return Util.blankIfNull(retVal);
	}
}

}
