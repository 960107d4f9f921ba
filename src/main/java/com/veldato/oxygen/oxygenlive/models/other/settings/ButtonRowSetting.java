package com.veldato.oxygen.oxygenlive.models.other.settings;

import java.util.HashMap;

/**
 * One button of a button row: its image. Its "tap" event runs when the button is pressed.
 */
public class ButtonRowSetting extends Setting {

	public ButtonRowSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}

	public String getImage() {
		return expandKey("image");
	}
}
