/*
 * Configures one remote data source from its parsed attributes: the URL, whether the
 * representation is JSON, a set-offset mode with its start index, and a refresh interval. Primary
 * tables are kept by name. getQueryMgrWithPrimaryTableName creates a RemoteQueryMgr for a table
 * name on first request and caches it, so later calls for that name return the same manager.
 */
package com.veldato.oxygen.oxygenlive.datasource.remote;

import com.veldato.oxygen.oxygenlive.datasource.DataSource;
import com.veldato.oxygen.oxygenlive.datasource.PrimaryTable;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Set;

public class RemoteDataSource extends DataSource {
    private static final String CLASSTAG = RemoteDataSource.class.getSimpleName();

    public static Formatter DATE_FORMATTER = null;
    private static final String REFRESH_INTERVAL = "refreshInterval";

    private String mUrl;
    private SetOffsetType mSetOffsetType;
    private int mSetStartIndex;
    private long mRefreshInterval;
    private boolean mIsJson;
    private HashMap<String, RemotePrimaryTable> mPrimaryTablesByName;
    private HashMap<String, RemoteQueryMgr> mQueryMgrsByPrimaryTableName;

    public enum SetOffsetType {
        None, Set, Item
    }

    public RemoteDataSource(HashMap<String, String> attributesMap) {
        super(attributesMap);
        // The "representation" attribute must be present because equals is called on it; any value
        // other than "json" means not JSON.
        mIsJson = attributesMap.get("representation").equals("json");
        mUrl = Util.blankIfNull(attributesMap.get("url"));
        String setOffset = Util.blankIfNull(attributesMap.get("setOffset"));
        // Only the exact lowercase values "set" and "item" select a mode; anything else, including
        // a missing attribute, gives None.
        if ("set".equals(setOffset)) {
            mSetOffsetType = SetOffsetType.Set;
        } else if ("item".equals(setOffset)) {
            mSetOffsetType = SetOffsetType.Item;
        } else {
            mSetOffsetType = SetOffsetType.None;
        }
        // The start index is read only for a set-offset mode; with None it keeps the default 0.
        if (mSetOffsetType != SetOffsetType.None) {
            mSetStartIndex = Util.zeroIfNotValid(attributesMap.get("setStartIndex"));
        }

        String refreshIntervalStr = attributesMap.get(REFRESH_INTERVAL);
        // A missing or empty attribute gives Long.MAX_VALUE. Otherwise the value is in seconds and
        // is converted to milliseconds, so "30" becomes 30000.
        if ((refreshIntervalStr == null) || (refreshIntervalStr.length() == 0)) {
            mRefreshInterval = Long.MAX_VALUE;
        } else {
            mRefreshInterval = Util.zeroIfNotValid(refreshIntervalStr) * 1000; 
        }

        mPrimaryTablesByName = new HashMap<String, RemotePrimaryTable>();
        mQueryMgrsByPrimaryTableName = new HashMap<String, RemoteQueryMgr>();
    }

    @Override
    public Set<String> getPrimaryTableNames() {
        return mPrimaryTablesByName.keySet();
    }

    @Override
    public void addPrimaryTable(PrimaryTable primaryTable) {
        // Tables are keyed by their own name, and anything other than a RemotePrimaryTable fails
        // with a ClassCastException.
        this.mPrimaryTablesByName.put(primaryTable.getName(), (RemotePrimaryTable)primaryTable);
    }

    @Override
    public QueryMgr getQueryMgrWithPrimaryTableName(String primaryTableName) {
        // An unknown name returns null and caches nothing, so a table added later is picked up on
        // a later call.
        RemoteQueryMgr queryMgr = mQueryMgrsByPrimaryTableName.get(primaryTableName);
        if (queryMgr == null) {
            RemotePrimaryTable primaryTable = mPrimaryTablesByName.get(primaryTableName);
            if (primaryTable == null) {
                queryMgr = null;
            } else {
                queryMgr = new RemoteQueryMgr(this, primaryTable);
                mQueryMgrsByPrimaryTableName.put(primaryTableName, queryMgr);
            }
        }
        return queryMgr;
    }

    public String getUrl() {
        return mUrl;
    }

    public SetOffsetType getSetOffsetType() {
        return mSetOffsetType;
    }

    public int getSetStartIndex() {
        return mSetStartIndex;
    }

    public long getRefreshInterval() {
        return mRefreshInterval;
    }

    public boolean isJson() {
        return mIsJson;
    }

    public String getDescription() {
        // Produces text such as RemoteDataSource id="a" name="b" from the inherited id and name.
        return CLASSTAG + " id=\"" + this.mDataSourceID + "\" name=\"" + this.mName + "\"";
    }

    /**
     * The key can differ from the table's own name; the query manager is then cached under that
     * key.
     */
    public void putPrimaryTableByName(String tableName, RemotePrimaryTable primaryTable) {
        // Any table already under that key is replaced, but a query manager already cached for
        // that key is kept.
        mPrimaryTablesByName.put(tableName, primaryTable);
    }
}
