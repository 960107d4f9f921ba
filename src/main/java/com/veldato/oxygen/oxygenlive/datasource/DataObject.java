/*
 * Keeps string properties in a map; setting a null or empty value removes the key, so both read
 * back as null. getDataObjectMap returns the live map, not a copy.
 */
package com.veldato.oxygen.oxygenlive.datasource;

import android.text.TextUtils;

import java.util.HashMap;

public class DataObject {
	protected HashMap<String, String> mProperties;

	public DataObject() {
		mProperties = new HashMap<String, String>();
	}
	
	public String getObjectForKey(String key) {
		return mProperties.get(key);
	}

	public void setObject(String key, String object) {
		if (TextUtils.isEmpty(object)) {
			mProperties.remove(key);
		} else {
			mProperties.put(key, object);
		}
	}
	
	public HashMap<String, String> getDataObjectMap() {
		return mProperties;
	}
}
