package com.veldato.oxygen.oxygenlive.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON into XML so that JSON feeds can be read with XPath (XmlDocument). An object becomes
 * one element per key; an array becomes one element per item, each named after the key (or tag)
 * that holds the array. The result always has one root element named by the tag, so a top-level
 * array [a, b] as "json" gives &lt;json&gt;&lt;json&gt;a&lt;/json&gt;&lt;json&gt;b&lt;/json&gt;&lt;/json&gt;.
 * JSON null gives an empty element.
 */
public final class JSONtoXML {

	private JSONtoXML() {
	}

	public static String toString(Object json, String tagName) throws JSONException {
		StringBuilder xml = new StringBuilder();
		String tag = elementName(tagName);
		if (json instanceof JSONArray) {
			xml.append('<').append(tag).append('>');
			appendArray(xml, (JSONArray) json, tag);
			xml.append("</").append(tag).append('>');
		} else {
			appendValue(xml, json, tag);
		}
		return xml.toString();
	}

	private static void appendValue(StringBuilder xml, Object value, String tag) throws JSONException {
		if (value instanceof JSONArray) {
			appendArray(xml, (JSONArray) value, tag);
			return;
		}
		if (value == null || value == JSONObject.NULL) {
			xml.append('<').append(tag).append("/>");
			return;
		}
		xml.append('<').append(tag).append('>');
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				appendValue(xml, object.get(key), elementName(key));
			}
		} else {
			xml.append(HtmlUtil.forHTML(value.toString()));
		}
		xml.append("</").append(tag).append('>');
	}

	private static void appendArray(StringBuilder xml, JSONArray array, String tag) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			Object item = array.get(i);
			if (item instanceof JSONArray) {
				// an array in an array keeps its own level
				xml.append('<').append(tag).append('>');
				appendArray(xml, (JSONArray) item, "array");
				xml.append("</").append(tag).append('>');
			} else {
				appendValue(xml, item, tag);
			}
		}
	}

	/**
	 * Keys that are not XML names get '_' for each character that an XML name cannot hold.
	 */
	private static String elementName(String key) {
		if (key == null || key.length() == 0) {
			return "_";
		}
		StringBuilder name = new StringBuilder(key.length());
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			boolean valid = Character.isLetter(c) || c == '_'
					|| (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
			name.append(valid ? c : '_');
		}
		return name.toString();
	}
}
