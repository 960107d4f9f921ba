package com.qualara.android.videoad.internal;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Base EPG element class. Contains generic attributes and nested sub-elements.
 * Mostly just a structure for storing various elements of the EPG.
 * 
 */
public class Element implements EpgEntity {
	/**
	 * Used as the log tag for every message this class logs.
	 */
	private final String LOGCLASS = "rhythm.android.epg.Element";

	/** Date format used in EPG */
	protected static final String EPG_DATE_FORMAT = "EEE, d MMM yyyy hh:mm:ss Z";

	/** Element name */
	protected final String mName;

	/** Nested elements */
	protected final List<Element> mElements;

	/** Element attributes, table of key-value pairs */
	protected final Map<String, String> mAttributes;

	/** Element's text body */
	protected String mBody;

	protected Element parent;

	protected String mPubdate;

	/** Returns name of this element. */
	public String getElementName() {
		return mName;
	}

	/** Returns text body of this element */
	public String getElementBody() {
		return mBody;
	}

	/** Constructs a copy of an element. */
	public Element(Element e) {
		mName = e.getElementName();
		// The child list and attribute map are new containers, but the child Element objects are
		// shared with the source. Parent and pubdate are not copied and stay null.
		mElements = new ArrayList<Element>(e.getElements());
		mAttributes = new TreeMap<String, String>(e.getAttributes());
		mBody = e.getElementBody();
	}

	/**
	 * Reads exactly the layout writeSerialized writes: name, body, attribute count, key/value
	 * pairs, child count, then each child recursively. Empty strings come back as null, so an
	 * empty name or body round-trips to null.
	 */
	public Element(DataInputStream in) throws IOException {
		mName = readUtfString(in);
		mBody = readUtfString(in);

		// deserialize attributes
		int numAttributes = in.readInt();
		mAttributes = new TreeMap<String, String>();
		for (int i = 0; i < numAttributes; i++) {
			String key = readUtfString(in);
			String val = readUtfString(in);
			// A pair with an empty key or value (a null is written as "") is dropped here, so a
			// map can shrink after a write/read round trip.
			if ((key != null) && (val != null)) {
				mAttributes.put(key, val);
			}
		}

		// deserialize child elements
		mElements = new ArrayList<Element>();
		int numChildElements = in.readInt();
		for (int i = 0; i < numChildElements; i++) {
			// Recursion depth equals the nesting depth of the stored tree.
			Element e = new Element(in);
			mElements.add(e);
		}
	}

	public Element(String name) {
		mName = name;
		mElements = new ArrayList<Element>(4);
		mAttributes = new TreeMap<String, String>();
		mBody = null;
		this.mPubdate = null;
	}

	/**
	 * Gets attributes of this element as map of name-value pairs.
	 */
	public Map<String, String> getAttributes() {
		// Returns the live map, not a copy; changes made through it change this element.
		return mAttributes;
	}

	/** Gets nested elements corresponding to this element */
	public List<Element> getElements() {
		return mElements;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Element: [").append(mName).append(']');
		sb.append(mAttributes);
		sb.append("\nBody [").append(mBody).append(']');
		sb.append("\nElements count: ").append(mElements.size());
		sb.append('\n');
		return sb.toString();
	}

	/** Implements EpgEntity - returns element name */
	@Override
	public String getType() {
		return getElementName();
	}

	/** Implements EpgEntity - returns "name" attribute or empty string if none */
	@Override
	public String getName() {
		String n = getAttributes().get("name");
		return n == null ? "" : n;
	}

	/** Implements EpgEntity - returns "id" attribute or empty string if none */
	@Override
	public String getId() {
		String n = getAttributes().get("id");
		return n == null ? "" : n;
	}

	/**
	 * Implements EpgEntity - returns text body of a first "description" nested
	 * tag or empty string
	 */
	@Override
	public String getDescription() {
		String d = null;
		// Only the first match is used. The name test here is case-sensitive, unlike isSection and
		// the other is* tests.
		for (Element e : getElements()) {
			if (e.getElementName().equals("description")) {
				d = e.getElementBody();
				break;
			}
		}
		return d == null ? "" : d;
	}

	/**
	 * Implements EpgEntity - returns URL to EPG thumbnail or null if not found.
	 * URL is taken as "src" attribute of first "thumbnail" nested tag.
	 */
	@Override
	public String getThumbnailUrl() {
		for (Element e : getElements()) {
			if (e.getElementName().equals("thumbnail")) {
				String src = e.getAttributes().get("src");
				// Returns the first thumbnail's src even when it is null; later thumbnail tags are
				// never consulted.
				return src;
			}
		}
		return null;
	}

	@Override
	public String getStringAttribute(String name) {
		return getAttributes().get(name);
	}

	@Override
	public Double getNumericAttribute(String name) {
		Double d = null;
		String value = getAttributes().get(name);
		if (value == null) {
			d = null;
		} else {
			try {
				d = Double.valueOf(value);
			} catch (NumberFormatException e) {
				// A malformed value is logged and then returned as null, the same as a missing
				// attribute.
				Log.w(LOGCLASS, "Bad float value " + name + " = " + value, e);
			}
		}
		return d;
	}

	@Override
	public Date getDateAttribute(String name) {
		String value = getAttributes().get(name);
		if (value == null) {
			return null;
		} else {
			try {
				// Accepts only this one pattern, e.g. "Sun, 06 Nov 1994 08:49:37 GMT"; any other
				// form yields null.
				return DateUtils.parseDate(value, new String[] { "EEE, dd MMM yyyy HH:mm:ss zzz" });
			} catch (DateParseException e) {
				return null;
			}
		}
	}

	/**
	 * Returns list of nested elements which are "content" tags.
	 */
	@Override
	public List<EpgEntity> getContentEntities() {
		List<EpgEntity> list = new ArrayList<EpgEntity>(mElements.size());
		for (Element e : mElements) {
			if (e.getElementName().equals("content")) {
				list.add(e);
			}
		}
		return list;
	}

	/**
	 * Implements EpgEntity - returns ID of the first nested content element or
	 * this element's ID if not found
	 */
	@Override
	public String getContentId() {
		List<EpgEntity> list = getContentEntities();
		// For example, with nested content ids "a" and "b" this returns "a"; with no content
		// children it returns this element's own id.
		return list.isEmpty() ? getId() : list.get(0).getId();
	}

	@Override
	public String getPubdate() {
		return this.mPubdate;
	}

	@Override
	public void setPubdate(String pubDate) {
		this.mPubdate = pubDate;
	}

	/**
	 * Tests if this element denotes a navigation section. Navigation sections
	 * can have multiple levels of nested sub-sections.
	 */
	public boolean isSection() {
		return getElementName().equalsIgnoreCase("section");
	}

	/**
	 * Tests if this element denotes a content list.
	 */
	public boolean isContentList() {
		return getElementName().equalsIgnoreCase("content-list");
	}

	/** Tests if this element denotes an ad or ads response */
	public boolean isAdResponse() {
		return getElementName().equalsIgnoreCase("adresponse");
	}

	/** Tests if this element denotes a playlist mania */
	public boolean isPlaylistMania() {
		return getElementName().equalsIgnoreCase("playlistmania");
	}

	/**
	 * Tells whether this element is a section, content list, ad response or
	 * playlist mania.
	 */
	public boolean isSectionable() {
		return isSection() || isContentList() || isAdResponse() || isPlaylistMania();
	}

	/********************************************************************************************
	 * serialize this element and its child elements to the stream
	 */
	public void writeSerialized(DataOutputStream out) throws IOException {
		// Nulls are written as "" because writeUTF rejects null; readUtfString turns "" back into
		// null. writeUTF fails with UTFDataFormatException above 65535 encoded bytes.
		out.writeUTF(mName != null ? mName : "");
		out.writeUTF(mBody != null ? mBody : "");

		// serialize attributes
		out.writeInt(mAttributes.size());
		// TreeMap iterates keys in sorted order, so the same attributes always serialize in the
		// same order.
		Set<String> attrKeySet = mAttributes.keySet();
		Iterator<String> attrIter = attrKeySet.iterator();
		while (attrIter.hasNext()) {
			String key = attrIter.next();
			String value = mAttributes.get(key);

			out.writeUTF(key != null ? key : "");
			out.writeUTF(value != null ? value : "");
		}

		// serialize child elements
		out.writeInt(mElements.size());
		for (int i = 0; i < mElements.size(); i++) {
			Element e = mElements.get(i);
			e.writeSerialized(out);
		}
	}

	/********************************************************************************************
	 * read a UTF string, convert it to null if empty string
	 */
	private static final String readUtfString(DataInputStream in) throws IOException {
		String s = in.readUTF();
		if ("".equals(s)) {
			s = null;
		}
		return s;
	}

	/*********************************************************************************************
	 * 
	 * Tells whether another object is equal to this object - compares for id
	 * equality.
	 */
	@Override
	public boolean equals(Object o) {

		if (o == this)
			return true;

		// getId returns "" rather than null, so all elements without an id attribute compare equal
		// to each other.
		String id = getId();
		if (id == null)
			return false;

		if (o instanceof Element) {
			Element e = (Element) o;
			return (getId().equals(e.getId()));
		} else
			return false;
	}

	/********************************************************************************************
	 * produces hash code based on id - same as java.lang.Object.hashCode if id
	 * is unknown
	 */
	@Override
	public int hashCode() {
		String id = getId();
		// Hash follows getId so it stays consistent with equals; every element without an id
		// hashes as "".hashCode(), which is 0.
		return (id == null ? super.hashCode() : id.hashCode());
	}

	public Element getParent() {
		return parent;
	}

	public void setParent(Element parent) {
		this.parent = parent;
	}

}
