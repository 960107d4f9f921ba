package com.veldato.oxygen.oxygenlive.models.other.settings;

import java.util.HashMap;

/**
 * One tab bar button: its image and an optional image for the selected state. Its "select" event
 * runs when the tab is chosen.
 */
public class TabBarSetting extends Setting {

	public TabBarSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}

	public String getImage() {
		return expandKey("image");
	}

	/**
	 * Null when absent.
	 */
	public String getSelectedImage() {
		return expandKey("selectedImage");
	}
}
