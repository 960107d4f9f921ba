/*
 * Holds two helpers. An instance method shows a long toast about dragging the resize bar when
 * Util.getBool accepts the dictionary value "showVerticalSizerHelp". A static method checks
 * whether a show is on air now by counting rows of the event table in the local data source.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Toast;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataSource;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * a class containing a couple of Oxygen Live-specific functions
 */
final class OxygenLive
{
    public void showVerticalSizerHelp(Activity context)
    {
        String showHelp = DictMgr.getInstance().getDictValueForKey("showVerticalSizerHelp");

        if (Util.getBool(showHelp))
        {
            Toast.makeText(context, "Drag this bar up or down to resize the chat windows.", Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isLiveShow(String showID)
    {
        // This fixed-width layout puts the most significant field first, so it sorts as text in
        // time order. That lets the starttime and endtime conditions below compare the GMT time as
        // plain strings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        String now = formatter.format(new Date());

        String sql =
                "select count(*) from event where showid = \"" + Util.sqlEncode(showID) + "\" "
                        + "and starttime <= \"" + Util.sqlEncode(now) + "\" "
                        + "and endtime >= \"" + Util.sqlEncode(now) + "\"";

        DataSourcePath path = new DataSourcePath("OL Shows Android", "event", null);
        LocalDataSource dataSource = (LocalDataSource) AppResource.getDataSourceWithDataSourcePath(path);
        Cursor cursor = dataSource.getDatabase().executeQuery(sql);
        // Stays false when the query gives a null cursor or no row, and the cursor is closed
        // whenever one is returned.
        boolean isLiveShow = false;

        if (cursor != null)
        {
            if (cursor.moveToNext())
            {
                isLiveShow = cursor.getInt(0) > 0;
            }

            cursor.close();
        }

        return isLiveShow;
    }
}
