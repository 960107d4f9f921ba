package com.veldato.oxygen.oxygenlive.datasource.remote;

import com.veldato.oxygen.oxygenlive.models.parsers.XmlDocument;

/**
 * Remote query xml document.
 */
public class RemoteQueryXmlDocument extends XmlDocument {
    private int mCount;
    private int mTotalCount;

    public RemoteQueryXmlDocument(String xmlString, RemotePrimaryTable primaryTable, boolean isJson) {
        super(xmlString, isJson);
        // Number of nodes at the primary table path in this response only.
        mCount = getIntForXPath(String.format("count(%s)", primaryTable.getPath()));

        // With no count path the total stays 0, which hasMoreResults reads as an unknown total.
        if (primaryTable.getCountPath().length() > 0) {
            mTotalCount = getIntForXPath(primaryTable.getCountPath());
        }
    }

    /**
     * Gets the number of items in the xml string.
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Gets the total item count read from the primary table's count path, or 0 if none.
     */
    public int getTotalCount() {
        return mTotalCount;
    }
}
