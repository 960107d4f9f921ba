package com.veldato.oxygen.oxygenlive.datasource.local;

import android.database.Cursor;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.Database.Database;
import com.veldato.oxygen.oxygenlive.datasource.DataSource;
import com.veldato.oxygen.oxygenlive.datasource.PrimaryTable;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.Constants;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.impl.cookie.DateUtils;

/**
 * Metadata comes from the __meta_data table of this source's own database file. It stays empty
 * until openDatabase runs, so the date getters return null and getUpdateUrl returns blank before
 * then.
 */
public class LocalDataSource extends DataSource {
	
	/**
	 * Enumeration for the allowed local data source update status values.
	 *
	 */
	public enum DataSourceUpdateStatus {
		NONE,
		FAILED,
		UNCHAGED,
		SUCEEDED,
		OUTOFSPACE
	}

	private static final String CLASSTAG = LocalDataSource.class.getSimpleName();

	public static Formatter DATE_FORMATTER;
	
	private String                                  mMetaUrl;
	private HashMap<String, LocalPrimaryTable>      mPrimaryTablesByName;
	private HashMap<String, LocalQueryMgr>          mQueryMgrsByPrimaryTableName;
	private HashMap<String, String>                 mMetadata;
	private DataSourceUpdateStatus                  mUpdateStatus;
	private DataSourceUpdateStatus                  mSqlUpdateStatus;
	private Database                                mDatabase;
	
	/**
	 * Initializes the attributes for the local data source based on
	 * the attributes passed into it.
	 *
	 * @param attributeMap Values used to initialize the attributes of
	 * the data source.
	 */
	public LocalDataSource(HashMap<String, String> attributeMap)
	{
		super(attributeMap);
		mPrimaryTablesByName = new HashMap<String, LocalPrimaryTable>();
		
		mMetaUrl = attributeMap.get("metaUrl");
		
		mMetadata = new HashMap();
		mQueryMgrsByPrimaryTableName = new HashMap();
		// Both statuses start at NONE, meaning no update has been attempted yet.
		mUpdateStatus = DataSourceUpdateStatus.NONE;
		mSqlUpdateStatus = DataSourceUpdateStatus.NONE;
	}
	
	/**
	 * Opens the datasource's database.
	 *
	 * If the database object already exists, it is closed and opened again.
	 * After opening, the metadata is loaded and any launch SQL is executed.
	 */
	public void openDatabase()
	{
		// A second call reuses the same Database object: it is closed, reopened, and the metadata
		// is reloaded and launch SQL run again.
		if (mDatabase == null)
		{
			mDatabase = new Database(this.getDatabasePath());
			if (LogMgr.isLoggable(Log.DEBUG))
			{
				LogMgr.debug(CLASSTAG, "Database created: " + this.getName());
			}
		}
		else {
			mDatabase.close();
		}
		
		mDatabase.open();
		// Order matters: executeLaunchSql reads the launchSql key from the metadata loaded here.
		this.loadMetadata();
		this.executeLaunchSql();
	}
	
	/**
	 * Closes the database connection to the datasource's database
	 * and clears the database reference.
	 */
	public void closeDatabase()
	{
		if (mDatabase != null)
		{
			mDatabase.close();
		}
		
		// Clearing the reference makes the next openDatabase build a new Database. Until then
		// getDatabase returns null and updateUpdatedAtDate would throw NullPointerException.
		mDatabase = null;
	}
	
	/**
	 * Find the absolute path on the file system of the database.
	 *
	 * This path is used to initialize the database object.
	 *
	 * @return String The absolute file path to the database.
	 */
	public String getDatabasePath()
	{
		// The file name comes only from the id, so an id of "abc" gives "abc.db" in the documents
		// directory. Two sources with the same id share one file.
		return AppResource.getDocumentsAppPathForFile(mDataSourceID + ".db");
	}
	
	@Override
	public Set<String> getPrimaryTableNames()
	{
		return mPrimaryTablesByName.keySet();
	}
	
	@Override
	public void addPrimaryTable(PrimaryTable primaryTable) {
		// Throws ClassCastException for a table that is not a LocalPrimaryTable. A repeated name
		// replaces the earlier table, but a query manager already cached for that name keeps the
		// earlier table.
		mPrimaryTablesByName.put(primaryTable.getName(), (LocalPrimaryTable)primaryTable);
	}
	
	/**
	 * Returns the queryMgr object for the primary table name provided.
	 *
	 * If the query manager cannot be found, a dud manager will be returned.
	 *
	 * @param primaryTableName The name of the table that the query manager queries on.
	 * @return QueryMgr Returns the query manager for the table or a dummy manager
	 * if table could not be found.
	 */
	@Override
	public QueryMgr getQueryMgrWithPrimaryTableName(String primaryTableName) {
		// Managers are created lazily and cached by table name, so repeated calls return the same
		// instance.
		LocalQueryMgr queryMgr = mQueryMgrsByPrimaryTableName.get(primaryTableName);
		if (queryMgr == null) {
			LocalPrimaryTable primaryTable = mPrimaryTablesByName.get(primaryTableName);
			if(primaryTable == null) {
				LogMgr.error(CLASSTAG, "Primary Table not valid: " + "Table: " + primaryTableName + " Datasource ID: " + mDataSourceID);
				// An unknown name gets a new manager over an empty source and empty table on every
				// call. It is never cached and never touches this source's database.
				queryMgr = new LocalQueryMgr(new LocalDataSource(new HashMap<String, String>()), new LocalPrimaryTable(new HashMap<String, String>()));
			} else {
				queryMgr = new LocalQueryMgr(this, primaryTable);
				mQueryMgrsByPrimaryTableName.put(primaryTableName, queryMgr);
			}
		}
		return queryMgr;
	}
	
	/**
	 * Gets the URL that should be used to check for updates for this data source.
	 *
	 * This will return a blank string if no value is found, as opposed to a null
	 * value being returned.
	 *
	 * @return String The URL to use to check for updated versions of this data source.
	 */
	public String getUpdateUrl()
	{
		return Util.blankIfNull(mMetadata.get("updateUrl"));
	}
	
	/**
	 * Retreives the date that this data source was created.
	 *
	 * This date pulled from the metadata of this local data source's database.
	 * Null will be returned if no value is stored.
	 *
	 * @return Date The date that this data source is repored to have been created at.
	 */
	public Date getCreatedAtDate()
	{
		String dateStr = mMetadata.get("createdAt");
		Date date = (dateStr == null) ? null : Util.parseDate(dateStr);
		return date;
	}
	
	/**
	 * Retreives the date that this data source was updated.
	 *
	 * This date pulled from the metadata of this local data source's database.
	 * Null will be returned if no value is stored.
	 *
	 * @return Date The date that this data source is repored to have been updated at.
	 */
	public Date getUpdatedAtDate()
	{
		String dateStr = mMetadata.get("updatedAt");
		Date date = (dateStr == null) ? null : Util.parseDate(dateStr);
		return date;
	}
	
	/**
	 * Calculates the date and time when this data source should being looking
	 * for an update on the server: the created date plus the "checkAfter" hours.
	 * 
	 * If the created date or the number of hours is missing, it will
	 * return a null date.  Otherwise a valid date is provided.
	 * 
	 * @return Date The date & tiem after which this data source should start looking
	 * for updates.
	 */
	public Date getCheckAfterDate()
	{
		Date referenceDate = this.getCreatedAtDate();
		String checkAfterStr = mMetadata.get("checkAfter");
		Date date = null;
		
		// Only missing keys give null. A non-numeric "checkAfter" makes Integer.parseInt throw
		// NumberFormatException. Example: createdAt 22:00 with "checkAfter" of "6" gives 04:00 the
		// next day.
		if (referenceDate != null && checkAfterStr != null)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(referenceDate);
			cal.add(Calendar.HOUR, Integer.parseInt(checkAfterStr));
			date = cal.getTime();
		}
		
		return date;
	}
	
	/**
	 * Calculates the date and time when this data source stops being acceptable for
	 * use by the application: the created date plus the "refuseAfter" hours.
	 * 
	 * To check to see if the data source is no longer acceptable:
	 * <tt>
	 *     bool notAcceptable = serverNow.after(this.getRefuseAfterDate());
	 * </tt>
	 * 
	 * If the created date or the number of hours is missing, it will
	 * return a null date.  Otherwise a valid date is provided.
	 * 
	 * @return Date The date & time after which this data source should not be used.
	 */
	public Date getRefuseAfterDate()
	{
		Date referenceDate = this.getCreatedAtDate();
		String refuseAfterStr = mMetadata.get("refuseAfter");
		Date date = null;
		
		// Counts from the created date, not the updated date, so updateUpdatedAtDate does not move
		// this limit.
		if (referenceDate != null && refuseAfterStr != null)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(referenceDate);
			cal.add(Calendar.HOUR, Integer.parseInt(refuseAfterStr));
			date = cal.getTime();
		}
		
		return date;
	}
	
	/**
	 * Calculates the date and time when the application starts wanting to download
	 * a new copy of the data source: the updated date plus the "updateAfter" hours.
	 * 
	 * To check to see if it is time to look for a new data source:
	 * <tt>
	 *     bool updateNeeded = serverNow.after(this.getUpdateAfterDate());
	 * </tt>
	 * 
	 * If the updated date or the number of hours is missing, it will
	 * return a null date.  Otherwise a valid date is provided.
	 * 
	 * @return Date The date & tiem after which this data source should start looking
	 * for updates.
	 */
	public Date getUpdateAfterDate()
	{
		// Counts from updatedAt, so every updateUpdatedAtDate call pushes this date forward.
		Date referenceDate = this.getUpdatedAtDate();
		String updateAfterStr = mMetadata.get("updateAfter");
		Date date = null;
		
		if (referenceDate != null && updateAfterStr != null)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(referenceDate);
			cal.add(Calendar.HOUR, Integer.parseInt(updateAfterStr));
			date = cal.getTime();
		}
		
		return date;
	}
	
	/**
	 * Sets the time that this data source was last updated in the meta data section
	 * of through updatedAt key.
	 * 
	 * The date is set to the current date in the first metadata date format.
	 */
	public void updateUpdatedAtDate() {
		// Uses the first entry of METADATA_DATE_FORMATS. The in-memory copy is set after the SQL
		// runs so it matches what was written.
		String dateStr = DateUtils.formatDate(Calendar.getInstance().getTime(), Constants.METADATA_DATE_FORMATS[0]);
		// An UPDATE only changes an existing row. Without an updatedAt row the table is unchanged,
		// while mMetadata still gets the new value.
		String dataSql = "update __meta_data set value = '" + dateStr + "' where key = 'updatedAt'";
		mDatabase.executeSQL(dataSql);
		mMetadata.put("updatedAt", dateStr);
	}
	
	private void loadMetadata()
	{
		// Populate the __meta_data hash with all the values in the table
		mMetadata.clear();
		// A null cursor leaves the metadata empty. A key that appears more than once keeps the
		// value of its last row.
		Cursor cursor = mDatabase.executeQuery("Select key, value From __meta_data");
		if (cursor != null)
		{
			while (cursor.moveToNext() == true) {
				String key = cursor.getString(0);
				String value = cursor.getString(1);
				mMetadata.put(key, value);
			}
			cursor.close();
		}
	}
	
	private void executeLaunchSql()
	{
		final String __LAUNCHSQL = "launchSql";
		String sql = mMetadata.get(__LAUNCHSQL);
		if(sql != null && sql.length() > 0) {
			// Every occurrence of the $DBDIR$ placeholder is replaced with the documents directory
			// before execution.
			sql = sql.replace("$DBDIR$", AppResource.getDocumentsAppDir());
			// One statement per line. A statement written across several lines would be sent in
			// pieces.
			String[] sqls= sql.split("\n");
			for(String aSql: sqls) {
				mDatabase.executeSQL(aSql);
			}
			// Only the in-memory copy is blanked. The row in __meta_data is untouched, so the next
			// openDatabase reloads it and runs the statements again.
			mMetadata.put(__LAUNCHSQL, "");
		}
	}
	
	/**
	 * Puts into the data source a value for primary table name.
	 *
	 * @param tableName Name of the table to store.
	 * @param table Value to store with the name, put into the
	 * data source.
	 */
	public void putPrimaryTableByName(String tableName, LocalPrimaryTable table)
	{
		// Unlike addPrimaryTable, this keys by the given name rather than by table.getName().
		mPrimaryTablesByName.put(tableName, table);
	}
	
	/**
	 * Gets the meta URL of this data source.
	 *
	 * This will return a blank string if no value is found, as opposed to a null
	 * value being returned.
	 *
	 * @return String The meta URL, or a blank string if no value is found.
	 */
	public String getMetaUrl()
	{
		return Util.blankIfNull(mMetaUrl);
	}
	
	/**
	 * Reference to the database for this data source.
	 *
	 * Note that this database's state is set alongside the
	 * "openDatabase" and "closeDatabase" methods.
	 *
	 * @return Database The database that represents this data sources
	 * underlying sqlite database.
	 */
	public Database getDatabase()
	{
		return mDatabase;
	}
	
	/**
	 * Update status of the data source.
	 *
	 * All values set by this method should be  as follows:
	 * <code>
	 *     NONE = No update request sent out for this data source.
	 *     FAILED = Downloading of data source failed at some point.
	 *     UNCHAGED = Data source returned unchanged from server.
	 *     SUCEEDED = Data Source was updated from the server.
	 *     OUTOFSPACE = Not enough space on device to save data source.
	 * </code>
	 * 
	 * @return DataSourceUpdateStatus The status of if the data source downloaded and
	 * saved correctly whent he most recent update was attempted.
	 */
	public DataSourceUpdateStatus getUpdateStatus()
	{
		return mUpdateStatus;
	}
	
	/**
	 * Sets if the data source was updated correctly.
	 *
	 * @param newStatus The new status of if the data source downloaded
	 * and saved correctly.
	 *
	 * All values set by this method should be  as follows:
	 * <code>
	 *     NONE = No update request sent out for this data source.
	 *     FAILED = Downloading of data source failed at some point.
	 *     UNCHAGED = Data source returned unchanged from server.
	 *     SUCEEDED = Data Source was updated from the server.
	 *     OUTOFSPACE = Not enough space on device to save data source.
	 * </code>
	 * 
	 */
	public void setUpdateStatus(DataSourceUpdateStatus newStatus)
	{
		mUpdateStatus = newStatus;
	}
	
	/**
	 * SQL update status of the data source.
	 * 
	 * @return DataSourceUpdateStatus The current SQL update status.
	 */
	public DataSourceUpdateStatus getSqlUpdateStatus()
	{
		return mSqlUpdateStatus;
	}

	/**
	 * Sets the SQL update status of the data source.
	 *
	 * @param newStatus The status of the most recent SQL update.
	 */
	public void setSqlUpdateStatus(DataSourceUpdateStatus newStatus)
	{
		mSqlUpdateStatus = newStatus;
	}

	/**
	 * A description of the data source, related to its properties.
	 *
	 * @return String A string description of the object.
	 */
	public String getDescription()
	{
		return CLASSTAG + " id=\"" + mDataSourceID + "\" name=\"" + mName + "\"";
	}
}
