package com.veldato.oxygen.oxygenlive.datasource.local;

import com.veldato.oxygen.oxygenlive.datasource.DataObject;

/**
 * Adds only row id accessors. The row id lives in the inherited mProperties map like every other
 * value, so both accessors share one key.
 */
public class LocalDataObject extends DataObject {
	
	/**
	 * Gets the row id for this data object.
	 *
	 * The value is stored under the "rowid" property.
	 *
	 * @return String The row id of this primary table object.
	 */
	public String getRowID()
	{
		return mProperties.get("rowid");
	}
	
	/**
	 * Sets the row id for this data object.
	 *
	 * The value is stored under the "rowid" property.
	 *
	 * @param newRowID The row ID that will represent a unique
	 * row within the databases.
	 */
	public void setRowID(String newRowID)
	{
		mProperties.put("rowid", newRowID);
	}

}
