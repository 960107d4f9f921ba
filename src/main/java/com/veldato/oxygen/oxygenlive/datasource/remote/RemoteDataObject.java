/*
 * Represents one record of a remote XML result and reads its field values on demand from a shared
 * XmlDocument. The record's position becomes a 1-based XPath under the table path. getObjectForKey
 * resolves each field's XPath against that position, optionally narrows the text with the field's
 * regex, and stores the result with setObject. getDataObjectMap resolves every field before
 * returning the inherited map.
 */
package com.veldato.oxygen.oxygenlive.datasource.remote;

import com.veldato.oxygen.oxygenlive.datasource.DataObject;
import com.veldato.oxygen.oxygenlive.models.parsers.XmlDocument;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteDataObject extends DataObject {
	private XmlDocument mDocument;
	private RemotePrimaryTable mPrimaryTable;
	private String mTablePath;
	
	// Constructor
	public RemoteDataObject(XmlDocument document, RemotePrimaryTable primaryTable, int objectIndex) {
		this.mDocument = document;
		this.mPrimaryTable = primaryTable;
		// XPath positions count from 1, hence the +1; a table path "/feed/entry" with objectIndex
		// 0 gives "/feed/entry[1]".
		this.mTablePath = String.format("%s[%d]", mPrimaryTable.getPath(), objectIndex + 1);
	}

	
	@Override
	public String getObjectForKey(String key) {
		// A non-null value already held by the superclass is returned as is; only a null falls
		// through to the XPath lookup.
		String object = super.getObjectForKey(key);
        if (object == null) {
            RemoteField pti = this.mPrimaryTable.getFieldForName(key);
            if (pti == null) {
            	// A key that names no field yields "" and is not stored.
            	object = "";
            } else {
                String xpath = pti.getPath();
                // Absolute paths and expressions that begin like a function call, such as "count("
                // or "normalize-space(", are used unchanged; any other path is made relative to
                // this record, so "title" becomes "/feed/entry[1]/title".
                if (!xpath.startsWith("/") && !xpath.matches("^[-a-z]+\\(.+")) {
                	xpath = this.mTablePath + "/" + xpath;
                }
                object = this.mDocument.getStringForXPath(xpath);

                String patternToUse = pti.getPattern();
                // An empty pattern keeps the raw text. Otherwise the first capture group of the
                // first match is used, and "" is used when nothing matches or the pattern has no
                // group; "id=(\d+)" on "x id=42" gives "42".
                if (patternToUse.length() > 0) {
                    Pattern pattern = Pattern.compile(patternToUse);
                    Matcher matcher = pattern.matcher(object);
                    boolean matchFound = matcher.find();
                    if (matchFound && matcher.groupCount() > 0) {
                        object = matcher.group(1);
                    } else {
                        object = "";
                    }
                }

                // The value is stored before blankIfNull, so the caller gets "" even when the
                // stored value is null.
                this.setObject(key, object);
                object = Util.blankIfNull(object);
            }
        }
        return object;
	}
	
	@Override
	public HashMap<String, String> getDataObjectMap() {
		// Resolving each field first makes the returned map hold every field, not just the ones
		// already asked for.
		for (RemoteField pti : this.mPrimaryTable.getFields()) 
        	getObjectForKey(pti.getName());
		return super.getDataObjectMap();
	}
	

	// set and get methods
	public XmlDocument getDocument() {
		return mDocument;
	}
	public void setDocument(XmlDocument document) {
		this.mDocument = document;
	}

	public RemotePrimaryTable getPrimaryTable() {
		return mPrimaryTable;
	}
	public void setPrimaryTable(RemotePrimaryTable primaryTable) {
		this.mPrimaryTable = primaryTable;
	}
	
	public String getTablePath() {
		return mTablePath;
	}
	public void setTablePath(String tablePath) {
		this.mTablePath = tablePath;
	}
}
