/*
 * Removes the entry for the key attribute from the DictMgr singleton; a missing key attribute is
 * passed on as an empty string.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

public class ClearValueForKeyScript extends Script {

	@Override
	public String getType() {
		return "dict_clear";
	}

	private String getKey() {
		return Util.blankIfNull(getAttribute("key"));
	}

	@Override
	public boolean exec(Activity context) {
		DictMgr.getInstance().removeDictValueForKey(getKey());
		return true;
	}
	
}
