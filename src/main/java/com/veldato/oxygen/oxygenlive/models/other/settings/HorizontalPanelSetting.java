package com.veldato.oxygen.oxygenlive.models.other.settings;

import java.util.HashMap;

/**
 * One column of a horizontal panel: the id of the block shown there.
 */
public class HorizontalPanelSetting extends Setting {

	public HorizontalPanelSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}

	public String getBlock() {
		return expandKey("block");
	}
}
