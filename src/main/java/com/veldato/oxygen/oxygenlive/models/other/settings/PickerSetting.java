package com.veldato.oxygen.oxygenlive.models.other.settings;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;

import java.util.HashMap;

/**
 * One drill-down level of a picker: a title and the "/db/table/column" field listed at that level.
 */
public class PickerSetting extends Setting {

	public PickerSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}

	public String getTitle() {
		return expandKey("title");
	}

	public DataSourcePath getField() {
		return new DataSourcePath(expandKey("field"));
	}
}
