/*
 * Applies stateless string transforms to expanded template values. These include HTML and URL
 * encoding, case changes, word-boundary truncation, and CSS display values chosen by whether the
 * input is empty. There is also date conversion through epoch seconds, and integer arithmetic. Any
 * extra argument arrives as a string and is parsed inside the method, so a malformed number in
 * truncate or formatDate throws NumberFormatException.
 */
package com.veldato.oxygen.oxygenlive.util;

import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public final class TemplateFormatter {
	
	private static final String CLASS_TAG = TemplateFormatter.class.getSimpleName();
	
	private static final String ELLIPSE = "...";
	
	public static String nolinks(String expr) {
		// Strips opening and closing anchor tags but keeps the link text, so "<a href='x'>hi</a>"
		// becomes "hi".
		return expr.replaceAll("<[/]?a[^>]*>", "");
	}
	
	public static String html(String expr) {
		return TextUtils.htmlEncode(expr);
	}
	
	public static String decodeHtml(String expr) {
		// Performs URL form decoding, not HTML entity decoding: "a+b%21" becomes "a b!".
		return URLDecoder.decode(expr);
	}
	
	public static String url(String expr) {
		return URLEncoder.encode(expr);
	}
	
	public static String upper(String expr) {
		return expr.toUpperCase();
	}
	
	public static String lower(String expr) {
		return expr.toLowerCase();
	}
	
	public static String first(String expr) {
		return TextUtils.isEmpty(expr) ? "" : expr.substring(0, 1);
	}
	
	public static String last(String expr) {
		return TextUtils.isEmpty(expr) ? "" : expr.substring(expr.length() - 1, expr.length());
	}
	
	public static String capitalize(String expr) {
		// The spaces come back as tokens themselves, so spacing is preserved and no token is
		// empty. "hello  world" becomes "Hello  World".
		StringTokenizer tok = new StringTokenizer(expr, " ", true);
		StringBuilder sb = new StringBuilder();
		while (tok.hasMoreTokens()) {
			String word = tok.nextToken();
			sb.append(String.format("%s%s", Character.toUpperCase(word.charAt(0)), word.substring(1)));
		}
		return sb.toString();
	}
	
	/**
	 * Trims the input, cuts it to `to` characters, and backs up to the last space unless the cut
	 * already ends on one. It then trims and appends "...". With to=8, "hello big world" cuts to
	 * "hello bi" and backs up to "hello...". Input shorter than `to` is returned unchanged.
	 */
	public static String truncate(String expr, String toSpec) {
		String truncated = null;
		
		if (!TextUtils.isEmpty(expr)) {
			expr = expr.trim();
		} 
		
		int to = Integer.parseInt(toSpec);
		int length = TextUtils.isEmpty(expr) ? 0 : expr.length();
		if (TextUtils.isEmpty(expr) || length < to) {
			truncated = expr;
		} else if (length == 0) {
			truncated = ELLIPSE;
		} else {
			String s = expr.substring(0, to);
			if (s.charAt(to - 1) != ' ') {
				int lastSpacePos = s.lastIndexOf(' ');
				if (lastSpacePos != -1) {
					s = s.substring(0, lastSpacePos);
				}
			}
			s = s.trim() + ELLIPSE;
			truncated = s;
		}
		
		return truncated;
	}
	
	/**
	 * An empty input stays empty. Otherwise the second argument replaces it.
	 */
	public static String ifNotEmpty(String expr, String val) {
		return TextUtils.isEmpty(expr) ? expr : val;
	}
	
	public static String cssinline(String expr) {
		return TextUtils.isEmpty(expr) ? "display:none" : "display:inline";
	}
	
	public static String cssblock(String expr) {
		return TextUtils.isEmpty(expr) ? "display:none" : "display:block";
	}
	
	/**
	 * Parses with the single given pattern and returns epoch seconds as a string. A parse failure
	 * is logged and yields null.
	 */
	public static String parseDate(String expr, String format) {
		Date theDate = null;
		String value = null;
		try {
			theDate = DateUtils.parseDate(expr, new String[] { format });
			long dateTime = theDate.getTime();
			value = String.valueOf(dateTime / 1000);
		} catch (DateParseException e) {
			LogMgr.warn(CLASS_TAG, e);
		}
		return value;
	}
	
	public static String formatDate(String expr, String format) {
		// The input is epoch seconds, the same unit parseDate produces, so it is scaled to
		// milliseconds before formatting.
		Date date = new Date(Long.parseLong(expr) * 1000);
		return DateUtils.formatDate(date, format);
	}
	
	public static String add(String expr, String value) {
		return String.valueOf(Util.zeroIfNotValid(expr) + Util.zeroIfNotValid(value));
	}
	
	public static String sub(String expr, String value) {
		return String.valueOf(Util.zeroIfNotValid(expr) - Util.zeroIfNotValid(value));
	}
	
	public static String mul(String expr, String value) {
		return String.valueOf(Util.zeroIfNotValid(expr) * Util.zeroIfNotValid(value));
	}
	
	public static String div(String expr, String value) {
		// Integer division truncates, so "7" and "2" give "3". A zero divisor gives "0" instead of
		// throwing.
		int v = Util.zeroIfNotValid(value);
		return (v == 0) ? "0" : String.valueOf(Util.zeroIfNotValid(expr) / v);
	}
	
	public static String stripHtml(String expr) {
		// Tags are replaced with a space so words on either side don't merge: "a<br>b" becomes "a
		// b".
		expr = expr.replaceAll("\\<.*?\\>", " ");
		expr = expr.trim();
		expr = HtmlUtil.unescapeHTML(expr);
		return expr;
	}
}
