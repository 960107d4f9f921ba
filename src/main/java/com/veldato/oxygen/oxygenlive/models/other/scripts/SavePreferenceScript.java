/*
 * For type "pref_save", takes the "key" attribute straight from attributesMap rather than through
 * expandKey. It passes the key through Util.blankIfNull and asks DictMgr to save the preference
 * for it, and exec returns true.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * Executable script. Saves the user preference for the configured key.
 */
public class SavePreferenceScript extends Script
{
	@Override
	public String getType()
	{
		return "pref_save";
	}

	@Override
	public boolean exec(Activity context)
	{
		DictMgr.getInstance().savePreferenceForKey(getKey());
		return true;
	}

	private String getKey()
	{
		String result = attributesMap.get("key");
		return Util.blankIfNull(result);
	}
}
