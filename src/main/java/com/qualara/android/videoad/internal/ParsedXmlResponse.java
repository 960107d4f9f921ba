/*
 * Reads an HTTP response body, gunzipping it when the entity's content encoding is "gzip", and
 * streams it through a namespace-aware SAX parser whose inner handler builds Element trees. The
 * handler splits the document three ways: the epg element, the first top-level section inside the
 * namespaced index element, and every sectionable element (section, content-list, adresponse,
 * playlistmania) outside the index. The constructor copies these results into final fields once
 * parsing ends, and the getters only read them, treating the first list entry as the main content.
 */
package com.qualara.android.videoad.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an EPG XML response into sections, index and EPG metadata.
 */
public class ParsedXmlResponse {
	/** EPG namespace */
	protected static final String EPG_NS_URI = "http://www.media-provider.example/epg";

	/** Parse flag: don't check characters */
	protected static final int PARSE_FLAG_DONT_CHECK_CHARS = 0x00000001;

	/** List of sections/content lists */
	protected final ArrayList<Element> mSectionContent;

	/** EPG index data */
	protected final Element mIndex;

	/** EPG metadata */
	protected final Element mEpg;

	protected final String mLastEpgTag;

	protected ParsedXmlResponse(HttpResponse response) throws IOException, ParserConfigurationException, SAXException {
		Header hdr = response.getFirstHeader("x-rhythm-lastepg");
		if (hdr != null) {
			mLastEpgTag = hdr.getValue();
		} else {
			mLastEpgTag = null;
		}

		HttpEntity entity = response.getEntity();

		Handler h = new Handler();
		try {

			// check for gzip
			InputStream in = entity.getContent();
			// Only the exact value "gzip" triggers decompression; any other encoding is parsed as
			// raw bytes.
			hdr = entity.getContentEncoding();
			if (hdr != null && hdr.getValue().equals("gzip"))
				in = new GZIPInputStream(in);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness fills localName and uri in the handler callbacks, which are
			// compared against "epg", "index" and EPG_NS_URI.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, h);

		} finally {
			// Runs in finally so the entity is released even when parsing throws.
			entity.consumeContent();
		}

		// The handler's list is read only after parse returns, so the reversal done in endDocument
		// has already been applied.
		this.mSectionContent = h.listSections;

		this.mIndex = h.index;
		this.mEpg = h.epg;
	}

	/********************************************************************************************
	 * return the ID of the content section
	 */
	public String getId() {
		// isEpg guards against an empty list, a null first entry or a missing id before the list
		// is indexed.
		return isEpg() ? this.mSectionContent.get(0).getAttributes().get("id") : null;
	}

	/********************************************************************************************
	 * return the Name of the content section
	 */
	public String getName() {
		return isEpg() ? this.mSectionContent.get(0).getAttributes().get("name") : null;
	}

	public Element getContent() {
		return (this.mSectionContent == null ? null : this.mSectionContent.size() > 0 ? this.mSectionContent.get(0) : null);
	}

	public String getLastEpgTag() {
		return mLastEpgTag;
	}

	/** Tells whether the first section has an "id" attribute */
	public boolean isEpg() {
		// True only when the list is non-empty, its first entry is non-null, and that entry has an
		// "id" attribute.
		return (this.mSectionContent.size() > 0 ? (this.mSectionContent.get(0) != null ? (this.mSectionContent.get(0).getStringAttribute("id") != null ? true : false) : false) : false);
	}

	public Element getEpgElement() {
		return mEpg;
	}

	public Element getIndex() {
		return mIndex;
	}

	/*************************************************************************************************
	 * internal class that handles xml parsing of epg.
	 */
	private class Handler extends DefaultHandler {
		public ArrayList<Element> listSections = new ArrayList<Element>();
		public Element index = null;
		public Element epg = null;

		private Stack<Element> stack = new Stack<Element>();
		private StringBuilder chars = new StringBuilder(512);
		private boolean inIndex = false;

		private Stack<Element> stackSections = new Stack<Element>();

		/** Never fetch external entities; resolve them to empty content */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Any external entity reference expands to nothing.
			return new InputSource(new StringReader(""));
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();

			// Sections are added as they close, so reversing puts the last to close first; for a
			// section A holding a content-list B, closing order [B, A] becomes [A, B].
			Collections.reverse(listSections);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attr) {
			// Clearing at each start means a parent's body keeps only text after its last child;
			// for <a>x<b>y</b>z</a>, b gets "y" and a gets "z".
			chars.setLength(0);
			Element e = createElement(uri, localName, qName, attr);

			// epg and index are matched before the stack is touched and are never pushed, which is
			// why endElement skips them.
			if (localName.equals("epg")) {
				epg = e;

			} else if (localName.equals("index") && uri.equals(EPG_NS_URI)) {
				inIndex = true;
			} else if (inIndex) {
				if (!stack.empty()) {
					stack.peek().mElements.add(e);
				}
				stack.push(e);

			} else {
				// Outside the index, sectionable elements are not attached to their parent but are
				// still pushed, so their own children attach to them.
				if (e.isSectionable()) {
					stackSections.push(e);
				} else if (!stack.empty()) {
					stack.peek().mElements.add(e);
				}
				stack.push(e);
			}
		}

		/** Check and replace some characters */
		protected char[] checkCharArray(char[] ch) {
			char[] copy = null;
			if (ch != null && ch.length > 0) {
				copy = new char[ch.length];
				for (int i = 0; i < ch.length; i++) {
					copy[i] = charConverter(ch[i]);
				}
			}
			return copy;
		}

		protected char charConverter(char ch) {
			switch (ch) {
			// A CRLF pair becomes a space followed by a line feed.
			case 13: // carriage return -> space
				ch = ' ';
				break;
			}
			return ch;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// The converted copy has the same length as ch, so start and length index it
			// unchanged.
			chars.append(checkCharArray(ch), start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (localName.equals("epg") || (localName.equals("index") && uri.equals(EPG_NS_URI))) {
				// ignore
			} else {
				Element e = stack.pop();

				// Whitespace-only text leaves the body unset.
				if (charsIsNonSpace()) {
					e.mBody = chars.toString();
				}
				chars.setLength(0);

				if (!inIndex && e.isSectionable()) {
					stackSections.pop();
					listSections.add(e);
				}

				// Capture happens when a section closes with nothing left on the stack; after
				// that, later elements are handled as if outside the index.
				if (stack.empty() && inIndex && localName.equals("section")) {
					index = e;
					inIndex = false;
				}
			}
		}

		// ///////////////////////////////////////////////////////////////////////////////////////////

		private Element createElement(String uri, String localName, String qName, Attributes attr) {

			// create new element
			Element e = new Element(localName);

			// set all attributes
			if (attr != null) {
				int n = attr.getLength();
				for (int i = 0; i < n; i++) {
					// Keys use local names, so two attributes with the same local name in
					// different namespaces collide and the later one wins.
					e.mAttributes.put(attr.getLocalName(i), attr.getValue(i));
				}
			}

			return e;
		}

		private boolean charsIsNonSpace() {
			int len = chars.length();
			for (int i = 0; i < len; i++) {
				if (!Character.isWhitespace(chars.charAt(i))) {
					return true;
				}
			}
			return false;
		}
	}
}
