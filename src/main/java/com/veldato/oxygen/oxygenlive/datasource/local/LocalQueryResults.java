package com.veldato.oxygen.oxygenlive.datasource.local;

import com.veldato.oxygen.oxygenlive.datasource.DataObject;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Holds matching rowids and loads each row lazily. Loaded rows are cached through soft references
 * that the garbage collector may clear.
 */
public class LocalQueryResults extends QueryResults {

    // class variable...
    private LocalQueryMgr mQueryMgr;
    private ArrayList<Integer> mRowids;
    /**
     * Has the same length and indexes as mRowids. A null entry means the row has not been loaded
     * yet.
     */
    private LinkedList<SoftReference<LocalDataObject>> mObjects;

    /**
     * Starts at 0 and only moves to indexes within the current count.
     */
    private int mCursorIndex;

    /**
     * LocalQueryResult constructor...
     *
     * @param queryMgr
     * @param rowIds
     */
    public LocalQueryResults(LocalQueryMgr queryMgr, ArrayList<Integer> rowIds) {

        this.mQueryMgr = queryMgr;
        this.mRowids = rowIds;

        // Build a cache of soft references that can be used to lose and on demand retrieve our
        // LocalDataObjects.
        this.mObjects = new LinkedList<SoftReference<LocalDataObject>>();

        // Add null objects to the soft reference linked list in order to mirror the rowid array
        // list.
        for (int i = 0; i < rowIds.size(); i++) {
            // Null placeholders keep each index aligned with mRowids.
            this.mObjects.add(null);
        }
    }

    public int getCurrentRowid() {
        // -1 signals that there are no rows.
        int currentRowid = -1;

        if (this.getCount() != 0) {
            currentRowid = this.mRowids.get(this.mCursorIndex);
        }

        return currentRowid;
    }

    public int getRowidAtIndex(int index) {
        int rowid = -1;

        if ((index >= 0) && (index < this.getCount())) {
            rowid = this.mRowids.get(index);
        }

        return rowid;
    }

    @Override
    public DataObject getCurrentRow() {

        LocalDataObject dataObject = null;

        if (this.getCount() != 0) {
            dataObject = this.getRowAtIndex(this.mCursorIndex);
        }

        return dataObject;
    }

    @Override
    public LocalDataObject getRowAtIndex(int index) {

        LocalDataObject dataObject = null;

        if ((index >= 0) && (index < this.getCount())) {

            // Retrieve the element from the object array if it isn't null otherwise grab one from
            // the query manager.
            if (this.mObjects.get(index) != null) {

                // Attempt to retrieve the object from a soft reference
                SoftReference<LocalDataObject> softReft = this.mObjects.get(index);
                // The collector may have cleared the reference, and in that case the row is loaded
                // again below.
                if (softReft != null && softReft.get() != null) {
                    dataObject = softReft.get();
                }
            }

            // If data object is null rebuild it from the query manager.
            if (dataObject == null) {
                dataObject = this.mQueryMgr.getDataObjectWithRowId(this.mRowids.get(index));
                // A failed lookup is not cached, so the next call tries the database again.
                if (dataObject != null) {
                    this.mObjects.set(index, new SoftReference<LocalDataObject>(dataObject));
                }
            }
        }

        return dataObject;
    }

    @Override
    public int getCursorIndex() {
        return this.mCursorIndex;
    }

    @Override
    public void setCursorIndex(int index) {

        // An out-of-range index is ignored and the cursor stays where it was.
        if ((index < 0) || (index >= this.getCount())) {
            return;
        }

        this.mCursorIndex = index;
    }

    @Override
    public int getCount() {
        return this.mRowids.size();
    }

    @Override
    public void deleteRowAtIndex(int index) {

        if ((index < 0) || (index >= this.getCount())) {
            return;
        }

        // Both lists are shortened together so their indexes stay aligned.
        this.mRowids.remove(index);
        this.mObjects.remove(index);

        if (this.mCursorIndex >= this.getCount()) {
            this.mCursorIndex = Math.max(0, this.getCount() - 1);
        }
    }

}
