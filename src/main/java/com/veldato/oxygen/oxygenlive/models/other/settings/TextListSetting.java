package com.veldato.oxygen.oxygenlive.models.other.settings;

import java.util.HashMap;

/**
 * One row of a text list: its item text plus optional left and right images (null or empty hides
 * the image).
 */
public class TextListSetting extends ListSetting {

	public TextListSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}

	public String getLeftImage() {
		return expandKey("leftImage");
	}

	public String getRightImage() {
		return expandKey("rightImage");
	}
}
