/*
 * Escaping is handed to TextUtils.htmlEncode. Decoding walks the text once, copying characters and
 * replacing each "&...;" reference that decodeEntity resolves. Numeric references are parsed, and
 * named ones are looked up in ENTITIES, a table built once in the static block.
 */
package com.veldato.oxygen.oxygenlive.util;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Escaping of text for HTML and decoding of HTML character references.
 */
public final class HtmlUtil {

	/**
	 * Keys are case-sensitive, so "Auml" and "auml" map to different characters.
	 */
	private static final HashMap<String, Character> ENTITIES = new HashMap<String, Character>();

	static {
		String[] names = { "quot", "amp", "apos", "lt", "gt", "nbsp", "iexcl", "cent", "pound", "curren",
				"yen", "brvbar", "sect", "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg",
				"plusmn", "sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm", "raquo",
				"frac14", "frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring",
				"AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
				"ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times", "Oslash", "Ugrave",
				"Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave", "aacute", "acirc", "atilde",
				"auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute",
				"icirc", "iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide",
				"oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };
		// The first five names pair with these characters, and each later name takes its code from
		// its position. For example, "copy" at index 14 gives 0xA0 + 14 - 5 = U+00A9.
		char[] codes = { '"', '&', '\'', '<', '>' };
		for (int i = 0; i < names.length; i++) {
			// from "nbsp" on, the names follow Latin-1 in order, starting at U+00A0
			ENTITIES.put(names[i], i < codes.length ? codes[i] : (char) (0xA0 + i - codes.length));
		}
		ENTITIES.put("ndash", '\u2013');
		ENTITIES.put("mdash", '\u2014');
		ENTITIES.put("lsquo", '\u2018');
		ENTITIES.put("rsquo", '\u2019');
		ENTITIES.put("sbquo", '\u201A');
		ENTITIES.put("ldquo", '\u201C');
		ENTITIES.put("rdquo", '\u201D');
		ENTITIES.put("bdquo", '\u201E');
		ENTITIES.put("bull", '\u2022');
		ENTITIES.put("hellip", '\u2026');
		ENTITIES.put("prime", '\u2032');
		ENTITIES.put("euro", '\u20AC');
		ENTITIES.put("trade", '\u2122');
	}

	private HtmlUtil() {
	}

	/**
	 * Escapes the characters that HTML gives meaning to: &amp; &lt; &gt; &quot; and '.
	 */
	public static String forHTML(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Decodes named (&amp;amp;), decimal (&amp;#38;) and hex (&amp;#x26;) character references.
	 * Unknown or unterminated references stay as they are.
	 */
	public static String unescapeHTML(String text) {
		// Text with no ampersand cannot hold a reference, so it is returned as is without building
		// a copy.
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder result = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// Only an ampersand looks for a semicolon. Any other character leaves semicolon at -1,
			// so the check below fails.
			int semicolon = c == '&' ? text.indexOf(';', i + 1) : -1;
			// At least one character must sit between & and ;, and the semicolon may be at most 12
			// characters past the ampersand, so an & followed much later by an unrelated ; is
			// copied literally. For "&amp;", i=0 and semicolon=4, which passes both checks.
			if (semicolon > i + 1 && semicolon - i <= 12) {
				String entity = text.substring(i + 1, semicolon);
				int codePoint = decodeEntity(entity);
				if (codePoint >= 0) {
					// A code point above U+FFFF, such as one from "&#x1F600;", is written as a
					// surrogate pair.
					result.appendCodePoint(codePoint);
					i = semicolon + 1;
					continue;
				}
			}
			// A failed reference copies only the ampersand and resumes at the next character, so
			// the rest of the reference is still scanned as plain text.
			result.append(c);
			i++;
		}
		return result.toString();
	}

	private static int decodeEntity(String entity) {
		// entity is never empty here, because the caller requires a character between & and the
		// semicolon.
		if (entity.charAt(0) == '#') {
			try {
				int codePoint;
				// For "#x26" the digits "26" parse as hex to 38, and "#38" parses as decimal to
				// the same value. A bare "#" or "#x" leaves an empty string, which makes parseInt
				// throw and the method return -1.
				if (entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X')) {
					codePoint = Integer.parseInt(entity.substring(2), 16);
				} else {
					codePoint = Integer.parseInt(entity.substring(1));
				}
				// Rejecting negative values and values above U+10FFFF keeps appendCodePoint from
				// throwing.
				return Character.isValidCodePoint(codePoint) ? codePoint : -1;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		Character c = ENTITIES.get(entity);
		return c != null ? c.charValue() : -1;
	}
}
