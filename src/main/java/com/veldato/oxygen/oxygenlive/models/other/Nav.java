package com.veldato.oxygen.oxygenlive.models.other;

import com.veldato.oxygen.oxygenlive.models.other.scripts.Script;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's &lt;nav&gt; element. Its settings are the options-menu entries: each has an
 * "instance" (menu item id and list index), a "caption", a "sectionIcon" and a "switch" event
 * that changes to the entry's view. "sections" caps how many top-level settings the parser
 * creates.
 */
public class Nav {

	private static final String SWITCH_EVENT = "switch";
	private static final String VIEW_CHANGE_ACTION = "view_change";

	private HashMap<String, String> mAttributesMap;
	private ArrayList<Setting> mSettings = new ArrayList<Setting>();

	/**
	 * A null map (no &lt;nav&gt; was parsed) gives a nav without sections or settings.
	 */
	public Nav(HashMap<String, String> attributesMap) {
		mAttributesMap = attributesMap != null ? attributesMap : new HashMap<String, String>();
	}

	public int getSections() {
		return Util.zeroIfNotValid(mAttributesMap.get("sections"));
	}

	public void addSetting(Setting setting) {
		mSettings.add(setting);
	}

	/**
	 * The live list, in the order the settings were parsed.
	 */
	public ArrayList<Setting> getSettings() {
		return mSettings;
	}

	/**
	 * Returns the "instance" of the first setting whose "switch" event changes to the given view,
	 * or -1 when no setting leads there.
	 */
	public int getNavOrderByViewId(String viewId) {
		if (viewId == null) {
			return -1;
		}
		for (Setting setting : mSettings) {
			ArrayList<Script> scripts = setting.getEventMap().get(SWITCH_EVENT);
			if (scripts == null) {
				continue;
			}
			for (Script script : scripts) {
				if (script != null && VIEW_CHANGE_ACTION.equals(script.getAttribute("action"))
						&& viewId.equals(script.getAttribute("view"))) {
					try {
						return Integer.parseInt(setting.getAttribute("instance"));
					} catch (NumberFormatException e) {
						// no usable instance on this setting; look further
					}
				}
			}
		}
		return -1;
	}

	public String getDescription() {
		String desc = "\n" + getClass().getSimpleName();
		for (String key : mAttributesMap.keySet()) {
			desc += " " + key + "=\"" + mAttributesMap.get(key) + "\"";
		}
		for (Setting setting : mSettings) {
			desc += "\n " + setting.getDescription();
		}
		return desc;
	}
}
