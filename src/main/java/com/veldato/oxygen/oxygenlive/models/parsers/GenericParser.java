/*
 * Converts an XML document into nested HashMaps and reads values back by slash-separated paths.
 * parseXml walks pull-parser events with two parallel stacks, one of element maps and one of
 * pending text. It returns an outer map holding the root element under its name, which
 * getObjectAtPath and getStringAtPath then descend. Parse outcome is kept in static fields, so the
 * instance getters report the most recent parse by any caller.
 */
package com.veldato.oxygen.oxygenlive.models.parsers;

import android.util.Xml;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses XML into nested HashMaps. Each element becomes a map in which its
 * attributes are stored under ".<attribute-name>" and its text under "#text".
 * Repeated elements with the same name are collected into an ArrayList.
 * <p/>
 * Values can be looked up with paths such as "/root/child[1]/leaf"; the
 * part before the first "/" is ignored, and a bracketed index selects one
 * element of a repeated tag.
 */
public class GenericParser {

    private static final String CLASSTAG = GenericParser.class.getSimpleName();
    private static int mErrorLineNumber = 0;
    private static boolean mHadParseError = false;

    /**
     * Walks the path one component at a time, looking each up in the current map; a map value
     * becomes the next level. Example: for <a x="1"><b>hi</b><b>yo</b></a>, parseXml gives
     * {a:{.x:"1", b:[{#text:"hi"},{#text:"yo"}]}}, so "/a/b[1]/#text" yields "yo" and "/a/.x"
     * yields "1". A path with no slash returns null, and a non-numeric bracket throws
     * NumberFormatException.
     */
    public static Object getObjectAtPath(final String path, HashMap dict) {
        final String[] components = path.split("/");
        final int count = components.length;
        Object obj = null;

        for (int i = 1; i < count; i++) {
            String component = components[i];
            final int startBrace = component.indexOf("[");
            final int endBrace = component.indexOf("]");
            int arraySpecifier = -1;

            if (startBrace != -1
                    && endBrace != -1
                    && startBrace < endBrace) {
                arraySpecifier = Integer.parseInt(component.substring(
                        startBrace + 1, endBrace));
                component = component.substring(0, startBrace);
            }

            // A missing key ends the walk with null.
            obj = dict.get(component);

            if (obj == null) {
                // the element is not found
                obj = null;
                break;

            } else {
                // Index 0 is accepted on a single element as well as on a list, so "b[0]" works
                // whether b occurred once or several times. A higher index on a single element
                // returns null.
                if (obj.getClass().equals(ArrayList.class)) {
                    final ArrayList<Object> objList = (ArrayList<Object>) obj;

                    if (arraySpecifier != -1
                            && arraySpecifier >= objList.size()) {
                        // array out of bounds
                        return null;
                    }

                    // Without an index a repeated element returns the whole list. That is only
                    // useful as the last component, since an intermediate list fails the map check
                    // below.
                    if (arraySpecifier >= 0) {
                        obj = objList.get(arraySpecifier);
                    }

                } else if (arraySpecifier > 0) {
                    // the specified element is not an array
                    return null;
                }

                // The exact-class test means only plain HashMap values, as built by parseXml,
                // count as a next level.
                if (i < count - 1) {
                    // we are not at the last path specifier
                    if (!obj.getClass().equals(HashMap.class)) {
                        // the current path specifier does not point to a map
                        return null;

                    } else {
                        // move the dict to the next level
                        dict = (HashMap) obj;
                    }
                }
            }

        } // fi - for i count

        return obj;
    }

    public static String getStringAtPath(final String path, final HashMap dict) {
        String stringValue = null;
        Object obj = getObjectAtPath(path, dict);

        if (obj != null) {
            // Only an exact String result is returned; a map, a list or a missing path gives null.
            if (String.class.equals(obj.getClass())) {
                stringValue = (String) obj;
            }
        }

        return stringValue;
    }

    /**
     * On a parser setup error the exception is logged and null returned, without touching the
     * error fields; parse errors are handled by the overload.
     */
    public static HashMap parseXml(final String xml) {
        HashMap dict = null;

        try {
            final XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader(xml));
            dict = GenericParser.parseXml(xpp);

        } catch (XmlPullParserException xppe) {
            LogMgr.error(CLASSTAG, xppe);
        }

        return dict;
    }

    /**
     * Returns the outer map holding the root element, or null after an XmlPullParserException.
     */
    public static HashMap parseXml(final XmlPullParser xpp) {
        mHadParseError = false;
        mErrorLineNumber = 0;

        // The dict stack starts with a wrapper map {rootName: rootMap}, and each open element
        // pushes its own map on top. The text stack holds one entry per open element, so both
        // stacks are popped together at each end tag.
        final LinkedList<HashMap<String, Object>> mDictStack = new LinkedList<>();
        final LinkedList<String> mTextStack = new LinkedList<>();

        try {
            int eventType = xpp.getEventType();

            do {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String name = xpp.getName();
                        final HashMap<String, Object> startTag
                                = new HashMap<>();
                        final int attributeCount = xpp.getAttributeCount();

                        for (int index = 0; index < attributeCount; index++) {
                            final String attrName = xpp.getAttributeName(index);
                            final String attrValue = xpp.getAttributeValue(index);
                            // The '.' prefix keeps attribute keys apart from child element names
                            // and "#text", since XML names cannot begin with '.' or '#'.
                            startTag.put(".".concat(attrName), attrValue);
                        }

                        Object currTag = null;

                        if (mDictStack.size() > 0) {
                            currTag = mDictStack.getLast().get(name);
                        }

                        // The first child with a given name is stored as a map. A second with the
                        // same name replaces it with a two-element list, and further ones are
                        // appended. So a name maps to a list only when it repeats within the same
                        // parent.
                        if (currTag == null) {
                            final HashMap startTagMap = new HashMap();
                            startTagMap.put(name, startTag);

                            if (mDictStack.size() > 0) {
                                mDictStack.getLast().put(name, startTag);

                            } else {
                                // Only the root takes this branch; its wrapper becomes the bottom
                                // of the stack and is what the method returns.
                                mDictStack.add(startTagMap);
                            }

                        } else if (currTag.getClass()
                                          .equals(ArrayList.class)) {
                            ((ArrayList<Object>) currTag).add(startTag);

                        } else {
                            final ArrayList<Object> tagArray =
                                    new ArrayList<>();
                            tagArray.add(currTag);
                            tagArray.add(startTag);
                            mDictStack.getLast().put(name, tagArray);
                        }

                        mDictStack.add(startTag);
                        mTextStack.add(null);
                        break;

                    // Text is stored only if some arrived, so an element with no text gets no
                    // "#text" key.
                    case XmlPullParser.END_TAG:
                        // pop the tag off the dict stack
                        if (mTextStack.size() > 0 && mTextStack.getLast() != null) {
                            mDictStack.getLast().put("#text", mTextStack.getLast());
                        }

                        if (mDictStack.size() > 0) {
                            mDictStack.removeLast();
                        }

                        if (mTextStack.size() > 0) {
                            mTextStack.removeLast();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // we have text data to associate
                        final String text = xpp.getText();
                        // Text pieces around child elements are joined on the parent's entry,
                        // because each child pushes and pops its own entry. For <p>a<i>b</i>c</p>,
                        // p gets "ac" and i gets "b".
                        final String prevText = mTextStack.isEmpty() ? null : mTextStack.removeLast();
                        mTextStack.add(prevText != null ? prevText.concat(text) : text);
                        break;
                }

                eventType = xpp.next();

            } while (eventType != XmlPullParser.END_DOCUMENT);

        } catch (XmlPullParserException xppe) {
            mErrorLineNumber = xppe.getLineNumber(); // assign error line number to be read later
            mHadParseError = true;
            LogMgr.error(CLASSTAG, "-XmlPullParserException at line: "
                    + Integer.toString(mErrorLineNumber), xppe);
        } catch (Exception ex) {
            LogMgr.error(CLASSTAG, ex);
        }

        // After the root's end tag, only the wrapper map remains on the stack.
        return !mHadParseError ? mDictStack.getLast() : null;
    }

    /**
     * Reads the static error state, so it reflects the latest parseXml call made through any
     * instance.
     */
    public int getErrorLineNumber() {
        return mErrorLineNumber;
    }

    public boolean hadParseError() {
        return mHadParseError;
    }

}
