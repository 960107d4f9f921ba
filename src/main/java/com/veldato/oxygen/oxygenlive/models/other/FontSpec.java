package com.veldato.oxygen.oxygenlive.models.other;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A block's font attribute: words separated by spaces, in any order and case. A number, optionally
 * written "pt14" or "p14", is the point size; "bold" and "italic" combine into the style; "#RRGGBB"
 * is the colour. Examples: "14", "14 bold", "pt14 italic", "p14". Without a spec (null or empty)
 * the system defaults apply: the default typeface, normal style, 14 points and colour 0, which
 * callers read as "unset" and replace with their own colour.
 */
public class FontSpec {

	private static final Pattern SIZE_PATTERN = Pattern.compile("(?:pt|p)?(\\d+)", Pattern.CASE_INSENSITIVE);

	private int mStyle = Typeface.NORMAL;
	private int mPointSize = 14;
	private int mColor = 0;

	public FontSpec(String spec) {
		if (TextUtils.isEmpty(spec)) {
			return;
		}
		for (String word : spec.trim().split("\\s+")) {
			Matcher sizeMatcher = SIZE_PATTERN.matcher(word);
			if (sizeMatcher.matches()) {
				mPointSize = Integer.parseInt(sizeMatcher.group(1));
			} else if ("bold".equalsIgnoreCase(word)) {
				mStyle |= Typeface.BOLD;
			} else if ("italic".equalsIgnoreCase(word)) {
				mStyle |= Typeface.ITALIC;
			} else if (word.startsWith("#")) {
				mColor = Util.parseColor(word);
			}
		}
	}

	public Typeface getTypeface() {
		return Typeface.defaultFromStyle(mStyle);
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
