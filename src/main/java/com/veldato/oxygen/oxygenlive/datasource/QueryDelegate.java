/*
 * Callbacks a QueryMgr delegate receives when an update or append starts, finishes with results or
 * fails. Update failures carry an Exception, append failures a String.
 */
package com.veldato.oxygen.oxygenlive.datasource;

public interface QueryDelegate {
	int getDelegateId();
	void queryMgrDidBeginUpdate(QueryMgr queryMgr);
	void queryMgrDidBeginAppend(QueryMgr queryMgr);
	void didFinishUpdateWithResults(QueryMgr mgr, QueryResults results);
	void didFinishAppendWithResults(QueryMgr mgr, QueryResults results);
	void didFailUpdateWithError(QueryMgr mgr, Exception e);
	void didFailAppendWithError(QueryMgr mgr, String string);
}
