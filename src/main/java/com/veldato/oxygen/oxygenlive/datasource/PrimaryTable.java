/*
 * Abstract table base that reads name and puk through Util.blankIfNull. Subclasses decide how
 * added fields are stored.
 */
package com.veldato.oxygen.oxygenlive.datasource;

import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.HashMap;

public abstract class PrimaryTable {
	protected String mName;
	protected String mPuk;
	
	public PrimaryTable(HashMap<String, String> attributesMap) {
		mName = Util.blankIfNull(attributesMap.get("name"));
		mPuk = Util.blankIfNull(attributesMap.get("puk"));
	}
	
	public String getName() {
		return mName;
	}

	public String getPuk() {
		return mPuk;
	}

	public abstract void addField(Field field);
}
