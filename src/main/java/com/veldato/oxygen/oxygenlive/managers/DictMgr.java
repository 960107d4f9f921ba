/*
 * In-memory string dictionary reached through a lazily created singleton, with selected keys
 * persisted as ESPreference records. loadPreferences copies stored preferences into the map.
 * savePreferenceForKey writes one key's current map value back, adding, updating or deleting its
 * record. The public constants name the keys that callers use; for example, the location manager
 * writes latitude, longitude and address under the three geolocation keys.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.text.TextUtils;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataObject;
import com.veldato.oxygen.oxygenlive.models.other.ESPreference;

import java.util.HashMap;

public class DictMgr {
	
	private static final String TAG = DictMgr.class.getSimpleName();

	/**
     * Key for the locally stored Facebook permissions.
     */
    public static final String FACEBOOK_PERMISSIONS_DICT_KEY = "_facebookPermissions";

    /**
     * Keys for the locally stored tab index
     */
    public static final String TAB_SELECTED_INDEX_KEY = "_tabsSelectedIndex";
    /**
     * Key for the locally stored device identifier.
     */
	public static final String DEVICE_IDENTIFIER_DICT_KEY = "_deviceIdentifier";
	
	/**
	 * Key for video quality preference.
	 */
    public static final String VIDEO_QUALITY_KEY = "vidquality";
    /**
     * Keys for the locally stored device geolocation information in user dictionary.
     */
	public static final String DEVICE_LATITUDE_DICT_KEY = "_deviceLatitude";
	public static final String DEVICE_LONGITUDE_DICT_KEY = "_deviceLongitude";
	public static final String DEVICE_ADDRESS_DICT_KEY = "_deviceAddress";

	private static DictMgr sharedMgr;
    /**
     * Plain HashMap; apart from getInstance no method here takes a lock, and the location manager
     * writes to it from its worker thread.
     */
    private HashMap<String, String> dict = new HashMap<String, String>();
    
    private DictMgr() {}
    
    /**
     * Synchronized so concurrent first calls create exactly one instance.
     */
    public static final synchronized DictMgr getInstance() {
    	if (null == sharedMgr) {
    		sharedMgr = new DictMgr();
    	}
    	return sharedMgr;
    }
    
    /**
     * Replaces any existing value; null keys and values are accepted by HashMap.
     */
    public void setDictValue(String key, String value) {
    	dict.put(key, value);
    }
    
    /**
     * Returns the removed value, or null if the key was absent.
     */
    public String removeDictValueForKey(String key) {
    	return dict.remove(key);
    }

    public String getDictValueForKey(String key) {
        return dict.get(key);
    }

    public void loadPreferences() {
        // Each record returned for a fresh ESPreference example is cast and copied in, overwriting
        // any map entry with the same key.
        for (LocalDataObject pref : new ESPreference().queryByExample()) {
            ESPreference obj = (ESPreference)pref;
            getInstance().setDictValue(obj.getKey(), obj.getValue());
            if (LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(TAG, "Preference Loaded: " + obj.getKey() + ":" + obj.getValue());
            }
        }
    }
    
    /**
     * Outcomes: no stored record and a non-empty value adds one; a stored record and a non-empty
     * value updates it; a stored record with a null or empty value is deleted; no record and no
     * value does nothing. A key missing from the map therefore removes its stored record.
     */
    public void savePreferenceForKey(String key) {
    	String value = getDictValueForKey(key);
    	// Lookup uses an example carrying only the key.
    	ESPreference example = new ESPreference(key, null);
    	ESPreference obj = (ESPreference)example.getByExample();
    	if (obj == null) {
    		if (!TextUtils.isEmpty(value)) {
    			example = new ESPreference(key, value);
    			example.save();
    			if (LogMgr.isLoggable(Log.INFO)) {
    				LogMgr.info(TAG, "Preference Added: " + key + ":" + value);
    			}
    		}
    	} else {
    		if (!TextUtils.isEmpty(value)) {
    			obj.setKey(key);
    			obj.setValue(value);
    			obj.save();
				if (LogMgr.isLoggable(Log.INFO)) {
					LogMgr.info(TAG, "Preference Updated: " + key + ":" + value);
				}
			} else {
    			obj.delete();
                if (LogMgr.isLoggable(Log.INFO)) {
                    LogMgr.info(TAG, "Preference Deleted: " + key + ":" + value);
                }
            }
    	}
    }

    /**
     * Renders the map with HashMap's format, e.g. "{_deviceLatitude=12.5}", in no fixed key order.
     */
    public String getDescription() {
        return dict.toString();
    }
}
