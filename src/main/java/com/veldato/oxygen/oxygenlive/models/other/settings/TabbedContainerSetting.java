package com.veldato.oxygen.oxygenlive.models.other.settings;

import java.util.HashMap;

/**
 * One tab of a tabbed container: the id of the block it shows and the tab's label.
 */
public class TabbedContainerSetting extends Setting {

	public TabbedContainerSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}

	public String getBlockID() {
		return expandKey("block");
	}

	public String getLabel() {
		return expandKey("label");
	}
}
