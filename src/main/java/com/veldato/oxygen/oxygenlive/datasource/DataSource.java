/*
 * Abstract base for a data source. It reads type, id and name from an attribute map, each passed
 * through Util.blankIfNull. Subclasses collect primary tables and supply a QueryMgr for each table
 * name.
 */
package com.veldato.oxygen.oxygenlive.datasource;

import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.HashMap;
import java.util.Set;

public abstract class DataSource {
	protected String mDataSourceID;
	protected String mName;
	protected String mType;

	/**
	 * attributeMap must not be null.
	 */
	public DataSource(HashMap<String, String> attributeMap) {
		mType = Util.blankIfNull(attributeMap.get("type"));
		mDataSourceID = Util.blankIfNull(attributeMap.get("id"));
		mName = Util.blankIfNull(attributeMap.get("name"));
	}

	public String getType() {
		return mType;
	}

	public String getDataSourceID() {
		return mDataSourceID;
	}

	public String getName() {
		return mName;
	}
	public abstract void addPrimaryTable(PrimaryTable table);
	public abstract Set<String> getPrimaryTableNames();
	public abstract QueryMgr getQueryMgrWithPrimaryTableName(String tableName);
}
