package com.veldato.oxygen.oxygenlive.models.other.settings;

import java.util.HashMap;

/**
 * A setting of a tabs block. The tabs controller shows no view, so nothing is read from it beyond
 * what every Setting has.
 */
public class TabSetting extends Setting {

	public TabSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}
}
