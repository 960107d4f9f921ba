package com.veldato.oxygen.oxygenlive.models.other.settings;

import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.HashMap;

/**
 * One text line of a list row. The item is expanded each time it is read, so a template such as
 * "[[ds:/1350/show/showname]]" gives the value of the row being drawn.
 */
public class ListSetting extends Setting {

	public ListSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}

	public String getItem() {
		return expandKey("item");
	}

	/**
	 * Null when "font" is absent, so the caller keeps its default style.
	 */
	public FontSpec getFontSpec() {
		String font = expandKey("font");
		return font != null ? new FontSpec(font) : null;
	}

	/**
	 * At least 1, so an absent, zero or negative maxLines gives one line.
	 */
	public int getMaxLines() {
		return Math.max(Util.zeroIfNotValid(expandKey("maxLines")), 1);
	}

	/**
	 * createLinks=BOOL: web addresses in the line become links.
	 */
	public boolean createLinks() {
		return Util.getBool(expandKey("createLinks"));
	}
}
