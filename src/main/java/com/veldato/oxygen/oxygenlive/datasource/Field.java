/*
 * Abstract field base. The name is copied unchanged, so it may be null, and the tag flag comes
 * from Util.getBool on the "tag" attribute.
 */
package com.veldato.oxygen.oxygenlive.datasource;

import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.HashMap;

public abstract class Field {
	protected static final String TAG = "tag";
	protected String mName;
	protected boolean mIsTag;

	public Field(HashMap<String, String> map) {
		mName = map.get("name");
		mIsTag = Util.getBool(map.get(TAG));
	}

	public String getName() {
		return mName;
	}

	public boolean isTag() {
		return mIsTag;
	}
}
