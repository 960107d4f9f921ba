/*
 * Stores string key/value pairs as rows of the preferences table, using the inherited
 * getObjectForKey and setObject keyed by column name. The static block opens the shared database
 * when the class loads. Only when the table is missing does it create the table together with an
 * index on the key column.
 */
package com.veldato.oxygen.oxygenlive.models.other;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.Database.Database;
import com.veldato.oxygen.oxygenlive.Database.ManagedDatabaseObject;

public class ESPreference extends ManagedDatabaseObject {
	public static final String PREFERENCES_DATABASE_NAME = "preferences.db";
	public static final String PREFERENCES_TABLE_NAME = "preferences";
	public static final String KEY_COLUMN_NAME = "key";
	public static final String VALUE_COLUMN_NAME = "value";
	
	/**
	 * The table is created with this array, and getColumnNames returns the same array.
	 */
	private static String[] columnNames = {ESPreference.KEY_COLUMN_NAME,ESPreference.VALUE_COLUMN_NAME};

	private static Database database = null;
    
    static {
    	database = new Database(AppResource.getDefaultDatabasePathForFile(PREFERENCES_DATABASE_NAME));
    	database.open();
    	
    	// The index is built only alongside a newly created table, so a table that already exists
    	// is left exactly as found.
    	if(!database.hasTableWithName(PREFERENCES_TABLE_NAME)) {
    		database.createTableWithName(PREFERENCES_TABLE_NAME, columnNames);
    		database.createIndexOnTable(KEY_COLUMN_NAME, PREFERENCES_TABLE_NAME, true);
    	}
    }
	
	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return PREFERENCES_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}
	
	public ESPreference() {
		
	}
	
	public ESPreference(String key,String value) {
		this.setKey(key);
		this.setValue(value);
	}
	
	public String getKey() {
		return this.getObjectForKey(ESPreference.KEY_COLUMN_NAME);
	}
	
	public void setKey(String key) {
		this.setObject(ESPreference.KEY_COLUMN_NAME, key);
	}
	
	public String getValue() {
		return this.getObjectForKey(ESPreference.VALUE_COLUMN_NAME);
	}
	
	public void setValue(String value) {
		this.setObject(ESPreference.VALUE_COLUMN_NAME, value);
	}
}
