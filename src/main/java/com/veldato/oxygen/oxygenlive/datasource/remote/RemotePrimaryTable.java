/*
 * Primary table definition for a remote source. Its path is the XPath of the repeated record
 * element, which RemoteDataObject turns into an indexed path for each record; countPath is a
 * second XPath read from the attributes. Fields are kept by name so values can be resolved key by
 * key.
 */
package com.veldato.oxygen.oxygenlive.datasource.remote;

import com.veldato.oxygen.oxygenlive.datasource.Field;
import com.veldato.oxygen.oxygenlive.datasource.PrimaryTable;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.Collection;
import java.util.HashMap;

public class RemotePrimaryTable extends PrimaryTable {
	private String mPath;
	private String mCountPath;
	private HashMap<String, RemoteField> mFieldsByName;
	
	public RemotePrimaryTable(HashMap<String, String> attributesMap) {
		super(attributesMap);
		this.mFieldsByName = new HashMap<String, RemoteField>();
		this.mPath = Util.blankIfNull(attributesMap.get("path"));
		this.mCountPath = Util.blankIfNull(attributesMap.get("countPath"));
	}
	
	public String getPath() {
		return mPath;
	}
	@Override
	public void addField(Field field) {
		// A field with the same name replaces the earlier one, and anything other than a
		// RemoteField fails the cast.
		this.mFieldsByName.put(field.getName(), (RemoteField)field);
	}
	public Collection<RemoteField> getFields(){
		// Returns the HashMap's values view, whose order is not defined.
		return this.mFieldsByName.values();
	}
	public RemoteField getFieldForName(String name) {
		return this.mFieldsByName.get(name);
	}
	public String getCountPath() {
		return mCountPath;
	}
}
