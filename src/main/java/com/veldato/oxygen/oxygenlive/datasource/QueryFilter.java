/*
 * Pairs a DataSourcePath with a criteria string, both set once in the constructor and with no
 * setters.
 */
package com.veldato.oxygen.oxygenlive.datasource;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;

public class QueryFilter {
	private String mCriteria;
	private DataSourcePath mPath;
	
	public QueryFilter(DataSourcePath path, String criteria){
		mPath = path;
		mCriteria = criteria;
	}
	
	public DataSourcePath getPath() {
		return mPath;
	}

	public String getCriteria() {
		return mCriteria;
	}
}
