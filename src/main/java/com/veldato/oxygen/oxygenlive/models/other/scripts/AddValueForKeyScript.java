package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

public class AddValueForKeyScript extends Script {

	@Override
	public String getType() {
		return "dict_add";
	}

	/**
	 * The key is taken raw, as in ClearValueForKeyScript; the value is expanded, so a template
	 * copies the current value of a data source field or dictionary entry.
	 */
	private String getKey() {
		return Util.blankIfNull(getAttribute("key"));
	}

	private String getValue() {
		return Util.blankIfNull(expandKey("value"));
	}

	@Override
	public boolean exec(Activity context) {
		DictMgr.getInstance().setDictValue(getKey(), getValue());
		return true;
	}
}
