package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.Template;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.HashMap;

/**
 * Base for every event step. A step is built from its attribute map by getScriptWithDict, which
 * picks the class registered for the map's "action", and run with exec. Every step may carry a
 * condition (condition, when_value_1, when_value_2) that decides whether it runs.
 */
public abstract class Script {
	private static final String CLASSTAG = Script.class.getSimpleName();

	public static final String ACTION = "action";
	public static final String CONDITION = "condition";
	public static final String WHEN_VALUE_1 = "when_value_1";
	public static final String WHEN_VALUE_2 = "when_value_2";
	public static final String POST_SWITCH_VIEW = "postSwitchView";

	/**
	 * The only condition operator the data uses: the two expanded values are equal.
	 */
	public static final String CONDITION_EQUAL = "eq";

	public static HashMap<String, Class> mScriptClassesByType = new HashMap<String, Class>();

	/**
	 * An action can be looked up only if its class is listed here. Each class needs a public
	 * no-argument constructor, because the static block instantiates it to learn its type.
	 * HookScript is abstract and is reached through PreHookScript and PostHookScript.
	 */
	static final Class scriptClasses[] = { AddCalendarEventScript.class,
			AddFavoriteScript.class, AddFilterScript.class, AddLayerScript.class,
			AddLocationScript.class, AddToDoItemScript.class, AddValueForKeyScript.class,
			CallNumberScript.class, CancelTimerScript.class, ClearFiltersScript.class,
			ClearValueForKeyScript.class, FacebookLoginScript.class, FacebookPostScript.class,
			GetUrlScript.class, LogUserEventScript.class, PlayMediaScript.class,
			PlaySoundScript.class, PlayVideoRhythmScript.class, PostHookScript.class,
			PreHookScript.class, RefreshBlockScript.class, RefreshViewScript.class,
			RemoveAllLayerScript.class, RemoveLayerScript.class, RestoreQueryParamScript.class,
			SaveImageScript.class, SavePreferenceScript.class, SaveQueryParamScript.class,
			SendEmailScript.class, SetContainerBlockScript.class, SetSortFieldScript.class,
			ShowActionSheetScript.class, ShowAlertScript.class, StartTimerScript.class,
			SwitchViewScript.class, TwitterLoginScript.class, TwitterPostScript.class };

	static {
		// Runs once at class load. A class that fails to instantiate is logged and skipped, so its
		// action is dropped by getScriptWithDict.
		for (int i = 0, size = scriptClasses.length; i < size; i++) {
			try {
				Class clazz = scriptClasses[i];
				Script script = (Script) clazz.newInstance();
				mScriptClassesByType.put(script.getType(), clazz);
			} catch (Exception e) {
				LogMgr.error(CLASSTAG, e);
			}
		}
	}

	/**
	 * Raw values. getAttribute reads them unexpanded; expandKey passes them through
	 * Template.expand.
	 */
	protected HashMap<String, String> attributesMap = new HashMap<String, String>();

	/**
	 * Returns null for a missing or unknown action, or when the class cannot be instantiated. The
	 * caller's map itself becomes the attribute map, not a copy.
	 */
	public static Script getScriptWithDict(HashMap<String, String> dict) {
		String action = dict.get(ACTION);
		Class scriptClass = mScriptClassesByType.get(action);
		if (scriptClass == null) {
			LogMgr.warn(CLASSTAG, "Unknown script action: " + action);
			return null;
		}

		Script script = null;
		try {
			script = (Script) scriptClass.newInstance();
			script.attributesMap = dict;
		} catch (Exception e) {
			LogMgr.error(CLASSTAG, e);
		}
		return script;
	}

	public abstract String getType();

	/**
	 * Runs the step. A false result stops the rest of the list.
	 */
	public abstract boolean exec(Activity context);

	// Raw attribute access; values are not template-expanded.
	public String getAttribute(String key) {
		return attributesMap.get(key);
	}

	public void putAttribute(String key, String value) {
		attributesMap.put(key, value);
	}

	/**
	 * Null for a missing or empty value, otherwise the expanded text.
	 */
	protected String expandKey(String key) {
		return Template.expand(attributesMap.get(key));
	}

	public String getReportingValue() {
		return expandKey("reportingValue");
	}

	protected void showDialog(Activity context, int id, Dialog dialog) {
		Util.showDialog(context, id, dialog);
	}

	/**
	 * An empty condition means the step always runs. Otherwise both values are expanded (a
	 * missing value counts as empty) and compared with the operator. An unknown operator is
	 * logged and the step does not run.
	 */
	public boolean isEnabled() {
		String condition = getAttribute(CONDITION);
		if (TextUtils.isEmpty(condition)) {
			return true;
		}
		String value1 = Util.blankIfNull(expandKey(WHEN_VALUE_1));
		String value2 = Util.blankIfNull(expandKey(WHEN_VALUE_2));
		if (CONDITION_EQUAL.equals(condition)) {
			return value1.equals(value2);
		}
		LogMgr.warn(CLASSTAG, "Unknown script condition: " + condition);
		return false;
	}

	/**
	 * A disabled step counts as done, so the rest of the list still runs.
	 */
	public boolean execIfEnabled(Activity context) {
		return isEnabled() ? exec(context) : true;
	}

	/**
	 * A step tagged by EventHandler.addEvent with the view of a switch is queued to run when that
	 * view resumes, once the list has switched views. Returns true when queued.
	 */
	public boolean handlePostSwitchView(boolean alreadyHandledViewSwitch) {
		if (getAttribute(POST_SWITCH_VIEW) != null && alreadyHandledViewSwitch) {
			AppResource.getInstance().addPostSwitchViewScript(this);
			return true;
		}
		return false;
	}

	public String getDescription() {
		String desc = getClass().getSimpleName();
		for (String key : attributesMap.keySet()) {
			desc += " " + key + "=\"" + attributesMap.get(key) + "\"";
		}
		return desc;
	}
}
