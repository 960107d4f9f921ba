package com.veldato.oxygen.oxygenlive.models.other.settings;

import java.util.HashMap;

/**
 * A setting of a toolbar block. The toolbar controller shows no view, so nothing is read from it
 * beyond what every Setting has.
 */
public class ToolBarSetting extends Setting {

	public ToolBarSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}
}
