package com.veldato.oxygen.oxygenlive.models.other.settings;

import java.util.HashMap;

/**
 * One button of an action sheet or dialog: its caption. Its "tap" event runs when it is pressed.
 */
public class ActionSheetSetting extends Setting {

	public ActionSheetSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}

	public String getCaption() {
		return expandKey("caption");
	}
}
