package com.veldato.oxygen.oxygenlive.models.other;

import android.text.TextUtils;

/**
 * A "/database/table/column" path into a data source. The database part is a data source ID or
 * name (AppResource resolves both) and names may hold spaces, so the path is split on "/" only.
 * The leading "/" is optional, and the column may be missing: "/1350/event/starttime",
 * "/1350/event" and "news/latest" are all valid.
 */
public class DataSourcePath {

	private static final String SEPARATOR = "/";

	/**
	 * Null when the path is null or empty.
	 */
	private String mDatabase;
	/**
	 * Never null; "" when missing.
	 */
	private String mTable = "";
	/**
	 * Never null; "" when missing.
	 */
	private String mColumn = "";

	public DataSourcePath(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		String trimmed = path.trim();
		if (trimmed.startsWith(SEPARATOR)) {
			trimmed = trimmed.substring(1);
		}
		// At most three parts, so anything after the table belongs to the column.
		String[] parts = trimmed.split(SEPARATOR, 3);
		if (parts[0].length() > 0) {
			mDatabase = parts[0];
		}
		if (parts.length > 1) {
			mTable = parts[1];
		}
		if (parts.length > 2) {
			mColumn = parts[2];
		}
	}

	public DataSourcePath(String database, String table, String column) {
		mDatabase = TextUtils.isEmpty(database) ? null : database;
		mTable = table == null ? "" : table;
		mColumn = column == null ? "" : column;
	}

	public DataSourcePath(DataSourcePath path) {
		mDatabase = path.mDatabase;
		mTable = path.mTable;
		mColumn = path.mColumn;
	}

	public String getDatabase() {
		return mDatabase;
	}

	public String getTable() {
		return mTable;
	}

	public String getColumn() {
		return mColumn;
	}

	/**
	 * The path written out again, e.g. "/1350/event/starttime"; the column part is left off when
	 * there is none.
	 */
	public String getDescription() {
		String desc = SEPARATOR + (mDatabase == null ? "" : mDatabase) + SEPARATOR + mTable;
		if (mColumn.length() > 0) {
			desc += SEPARATOR + mColumn;
		}
		return desc;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DataSourcePath)) {
			return false;
		}
		DataSourcePath other = (DataSourcePath) o;
		return TextUtils.equals(mDatabase, other.mDatabase) && mTable.equals(other.mTable)
				&& mColumn.equals(other.mColumn);
	}

	@Override
	public int hashCode() {
		int hash = mDatabase == null ? 0 : mDatabase.hashCode();
		hash = 31 * hash + mTable.hashCode();
		return 31 * hash + mColumn.hashCode();
	}
}
