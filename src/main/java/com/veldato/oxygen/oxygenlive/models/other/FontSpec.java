package com.veldato.oxygen.oxygenlive.models.other;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A block's font attribute: words separated by spaces, in any order and case. A number, optionally
 * written "pt14" or "p14", is the point size; "bold" and "italic" combine into the style; "#RRGGBB"
 * (or a colour name Color.parseColor knows, such as "red") is the colour; any other words name the
 * typeface family. Examples: "14", "14 bold", "pt14 italic", "12 bold italic #FF0000 serif".
 * Without a spec (null or empty) the system defaults apply: the default typeface, normal style,
 * 14 points and colour 0, which callers read as "unset" and replace with their own colour.
 */
public class FontSpec {

	private static final int DEFAULT_POINT_SIZE = 14;

	private static final Pattern SIZE_PATTERN = Pattern.compile("(?:pt|p)?(\\d+(?:\\.\\d+)?)",
			Pattern.CASE_INSENSITIVE);

	private Typeface mTypeface = Typeface.DEFAULT;
	private int mStyle = Typeface.NORMAL;
	private int mPointSize = DEFAULT_POINT_SIZE;
	private int mColor = 0;

	public FontSpec(String spec) {
		if (TextUtils.isEmpty(spec)) {
			return;
		}

		String family = null;
		for (String word : spec.trim().split("\\s+")) {
			if (word.length() == 0) {
				continue;
			}
			Matcher sizeMatcher = SIZE_PATTERN.matcher(word);
			if (sizeMatcher.matches()) {
				int size = Math.round(Float.parseFloat(sizeMatcher.group(1)));
				// A size of 0 would hide the text, so it keeps the default.
				if (size > 0) {
					mPointSize = size;
				}
			} else if ("bold".equalsIgnoreCase(word)) {
				mStyle |= Typeface.BOLD;
			} else if ("italic".equalsIgnoreCase(word)) {
				mStyle |= Typeface.ITALIC;
			} else if ("normal".equalsIgnoreCase(word)) {
				// the default style; nothing to add
			} else if (word.startsWith("#")) {
				mColor = Util.parseColor(word);
			} else if (isColorName(word)) {
				mColor = Color.parseColor(word);
			} else {
				family = family == null ? word : family + " " + word;
			}
		}

		if (family != null) {
			mTypeface = Typeface.create(family, mStyle);
		} else if (mStyle != Typeface.NORMAL) {
			mTypeface = Typeface.defaultFromStyle(mStyle);
		}
	}

	private static boolean isColorName(String word) {
		try {
			Color.parseColor(word);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public Typeface getTypeface() {
		return mTypeface;
	}

	/**
	 * Typeface.NORMAL (0), BOLD (1), ITALIC (2) or BOLD_ITALIC (3).
	 */
	public int getStyle() {
		return mStyle;
	}

	public int getPointSize() {
		return mPointSize;
	}

	/**
	 * 0 when the spec names no colour.
	 */
	public int getColor() {
		return mColor;
	}
}
