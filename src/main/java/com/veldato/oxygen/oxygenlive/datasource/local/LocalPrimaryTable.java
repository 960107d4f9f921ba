package com.veldato.oxygen.oxygenlive.datasource.local;

import com.veldato.oxygen.oxygenlive.datasource.Field;
import com.veldato.oxygen.oxygenlive.datasource.PrimaryTable;

import java.util.Collection;
import java.util.HashMap;

/**
 * Local Primary Table represents the primary table for the datasource 
 * that would be housed on the local device.
 *
 */
public class LocalPrimaryTable extends PrimaryTable {
	
	/**
	 * Stores the fields that are located in this primary table, keyed by name.
	 */
	private HashMap<String, LocalField> mFieldsByName;
	
	
	/**
	 * Constructor for local primary table.
	 *
	 * @param attributesMap Data structure that holds all the attributes necessary to describe the local primary table.
	 */
	public LocalPrimaryTable(HashMap<String,String> attributesMap) {
		super(attributesMap);
		mFieldsByName = new HashMap<String, LocalField>();
	}

	
	@Override
	public void addField(Field field) {
		// Throws ClassCastException for a field that is not a LocalField. A repeated name replaces
		// the earlier field, so each name maps to at most one field.
		mFieldsByName.put(field.getName(), (LocalField)field);
	}

	/**
	 * Retrieves a reference to the @mFieldsByName collection.
	 * 
	 * @return Collection<LocalField> Returns all values in the mFieldsByName collection.
	 */
	public Collection<LocalField> getFields() {
		// Returns a live view of the map, not a copy. It reflects later addField calls, has no
		// insertion order, and removing from it removes fields.
		return mFieldsByName.values();
	}
}
