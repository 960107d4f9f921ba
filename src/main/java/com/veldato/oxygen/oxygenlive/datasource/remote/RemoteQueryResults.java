/*
 * Presents the documents fetched for one query as a single list of rows: the first document comes
 * from an update and each later one from an append. The count sums the per-document counts, and a
 * row lookup maps an overall index to a document and an index within it.
 */
package com.veldato.oxygen.oxygenlive.datasource.remote;

import com.veldato.oxygen.oxygenlive.datasource.DataObject;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import java.util.ArrayList;

public class RemoteQueryResults extends QueryResults {
    private static final String CLASS_TAG = RemoteQueryResults.class
            .getSimpleName();

    /**
     * Documents are kept in fetch order; RemoteQueryMgr appends to this same list through
     * getDocuments.
     */
    private ArrayList<RemoteQueryXmlDocument> mDocuments;
    private RemotePrimaryTable mPrimaryTable;

    /**
     * The cursor starts at 0, so getCurrentRow returns null while there are no rows.
     */
    private int mCursorIndex;

    public RemoteQueryResults(RemotePrimaryTable primaryTable,
                              RemoteQueryXmlDocument document) {
        mPrimaryTable = primaryTable;
        mDocuments = new ArrayList<RemoteQueryXmlDocument>();
        mDocuments.add(document);
    }

    @Override
    public int getCount() {
        int count = 0;

        for (RemoteQueryXmlDocument doc : mDocuments) {
            count += doc.getCount();
        }

        return count;
    }

    @Override
    public DataObject getCurrentRow() {

        return getRowAtIndex(mCursorIndex);
    }

    @Override
    public RemoteDataObject getRowAtIndex(int index) {

        if (index < 0 || index >= getCount()) {
            return null;
        } else {

            // For example, with documents of 20 and 15 rows, index 27 skips the first (20 > 27 is
            // false, earlier rows = 20). The second matches (35 > 27), giving local index 7.
            int rowsInEarlierDocs = 0;
            RemoteQueryXmlDocument document = null;

            for (RemoteQueryXmlDocument doc : mDocuments) {
                if (doc.getCount() + rowsInEarlierDocs > index) {
                    document = doc;
                    break;
                } else {
                    rowsInEarlierDocs += doc.getCount();
                }
            }
            int indexInDocument = index - rowsInEarlierDocs;

            // Each call builds a new row object rather than returning a stored one.
            return new RemoteDataObject(document, mPrimaryTable, indexInDocument);
        }

    }

    @Override
    public int getCursorIndex() {
        return mCursorIndex;
    }

    @Override
    public void setCursorIndex(int index) {
        // An out-of-range index is ignored without error; with no rows, every index is ignored.
        if (index < 0 || index >= getCount()) {
            return;
        } else {

            mCursorIndex = index;
        }

    }

    @Override
    public void deleteRowAtIndex(int index) {
        LogMgr.error(CLASS_TAG, "Unimplemented Exceptoin!");
    }

    public ArrayList<RemoteQueryXmlDocument> getDocuments() {
        return mDocuments;
    }

}
