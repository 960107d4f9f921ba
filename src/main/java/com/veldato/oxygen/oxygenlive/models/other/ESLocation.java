/*
 * Maps a named latitude/longitude pair onto a row of the locations table, storing each value as a
 * string under its column name through the inherited getObjectForKey and setObject. The static
 * block runs once, when the class is first loaded. It opens the shared database file and creates
 * the table if it is absent, so every instance reads and writes through the same Database.
 */
package com.veldato.oxygen.oxygenlive.models.other;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.Database.Database;
import com.veldato.oxygen.oxygenlive.Database.ManagedDatabaseObject;

public class ESLocation extends ManagedDatabaseObject {
    public static final String LOCATIONS_DATABASE_NAME = "locations.db";
    public static final String LOCATIONS_TABLE_NAME = "locations";

    public static final String NAME_COLUMN_NAME = "name";
    public static final String LATITUDE_COLUMN_NAME = "latitude";
    public static final String LONGITUDE_COLUMN_NAME = "longitude";
    
    /**
     * The table is created with these names in this order, and getColumnNames returns this same
     * array.
     */
    private static String[] columnNames = {ESLocation.NAME_COLUMN_NAME,
                                           ESLocation.LATITUDE_COLUMN_NAME,
                                           ESLocation.LONGITUDE_COLUMN_NAME};

    private static Database database = null;
    
    static {
    	database = new Database(AppResource.getDefaultDatabasePathForFile(LOCATIONS_DATABASE_NAME));
    	database.open();
    	
    	if (!database.hasTableWithName(LOCATIONS_TABLE_NAME)) {
    		database.createTableWithName(LOCATIONS_TABLE_NAME, columnNames);
    	}
    }

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return LOCATIONS_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return ESLocation.columnNames;
	}
	
	public ESLocation() {
    	
    }
    
    /**
     * Coordinates are stored as given, without parsing, so the getters return exactly the strings
     * passed in here.
     */
    public ESLocation(String coordsName, String dlatitude, String dlongitude) {
    	setName(coordsName);
    	setLatitude(dlatitude);
    	setLongitude(dlongitude);
    }
    
    public String getName() {
    	return this.getObjectForKey(NAME_COLUMN_NAME);
    }
    
    public void setName(String name) {
    	this.setObject(NAME_COLUMN_NAME, name);
    }
    
    public String getLatitude() {
    	return this.getObjectForKey(LATITUDE_COLUMN_NAME);
    }
    
    public void setLatitude(String latitude) {
    	this.setObject(LATITUDE_COLUMN_NAME, latitude);
    }
    
    public String getLongitude() {
    	return this.getObjectForKey(LONGITUDE_COLUMN_NAME);
    }
    
    public void setLongitude(String longitude) {
    	this.setObject(LONGITUDE_COLUMN_NAME, longitude);
    }
    
}
