package com.veldato.oxygen.oxygenlive.models.other.settings;

import com.veldato.oxygen.oxygenlive.models.other.EventHandler;
import com.veldato.oxygen.oxygenlive.util.Constants;
import com.veldato.oxygen.oxygenlive.util.Template;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One &lt;setting&gt; element: an entry of a block (a button, tab, list line, ...) or of the nav.
 * Attributes are raw strings keyed by name and, as in Block, expanded through Template.expand when
 * read, so templates such as "[[ds:...]]" are resolved at call time. Each subclass needs a public
 * (HashMap) constructor, which AppParser calls by reflection.
 */
public class Setting extends EventHandler {

	private static final Pattern DATASOURCE_PATTERN = Pattern
			.compile(Constants.DATASOURCE_TEMPLATE_PATTERN);

	/**
	 * The parser's map itself, not a copy.
	 */
	protected HashMap<String, String> mAttributesMap;

	public Setting(HashMap<String, String> attributesMap) {
		mAttributesMap = attributesMap != null ? attributesMap : new HashMap<String, String>();
	}

	/**
	 * The expanded value, or null when the attribute is missing or empty.
	 */
	public String getAttribute(String attrName) {
		return expandKey(attrName);
	}

	protected String expandKey(String key) {
		return Template.expand(mAttributesMap.get(key));
	}

	/**
	 * "db/table" for each "[[ds:...]]" token in the raw attribute values; duplicates are kept.
	 */
	public ArrayList<String> getDataSourcePaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (String value : mAttributesMap.values()) {
			if (value == null) {
				continue;
			}
			Matcher matcher = DATASOURCE_PATTERN.matcher(value);
			while (matcher.find()) {
				paths.add(matcher.group(1));
			}
		}
		return paths;
	}

	@Override
	public String getTrackingType() {
		return "s";
	}

	@Override
	public String getTrackingID() {
		return Util.blankIfNull(mAttributesMap.get("id"));
	}

	@Override
	public String getDescription() {
		String desc = getClass().getSimpleName();
		for (String key : mAttributesMap.keySet()) {
			desc += " " + key + "=\"" + mAttributesMap.get(key) + "\"";
		}
		desc += super.getDescription();
		return desc;
	}
}
