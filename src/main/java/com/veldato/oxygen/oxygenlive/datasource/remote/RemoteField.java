/*
 * Field definition for a remote table that adds an XPath (path) and an optional regex (pattern),
 * both blank when the attribute is absent; RemoteDataObject resolves the path and, when the
 * pattern is non-empty, keeps its first capture group.
 */
package com.veldato.oxygen.oxygenlive.datasource.remote;

import com.veldato.oxygen.oxygenlive.datasource.Field;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.HashMap;

public class RemoteField extends Field {
	private String mPath;
	private String mPattern;
	
	public RemoteField(HashMap<String, String> attributesMap) {
		super(attributesMap);
		this.mPath = Util.blankIfNull(attributesMap.get("path"));
		this.mPattern = Util.blankIfNull(attributesMap.get("pattern"));
	}
	
	public String getPath() {
		return mPath;
	}
	public String getPattern() {
		return mPattern;
	}
}
