/*
 * Abstract row access by index with deletion, a count, a settable cursor index and a current row.
 */
package com.veldato.oxygen.oxygenlive.datasource;

public abstract class QueryResults {
	public abstract DataObject getRowAtIndex(int position);
	public abstract void deleteRowAtIndex(int position);
	
	public abstract DataObject getCurrentRow();
	public abstract int getCursorIndex();
	public abstract void setCursorIndex(int index);
	
	public abstract int getCount();
}
