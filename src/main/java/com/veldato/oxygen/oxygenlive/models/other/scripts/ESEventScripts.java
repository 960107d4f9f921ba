/*
 * Turns an event name into an ordered list of Script objects built from fixed string maps.
 * getEventScript resolves the name by reflection to a public static no-argument method of this
 * class and invokes it. Each such builder makes a fresh HashMap per step, fills it with an action
 * key and that action's parameters, converts it with Script.getScriptWithDict and appends the
 * result through addIfNotNull, which skips nulls. Builders share no state, so every call returns a
 * new list whose order is the order the maps are built in the method body. Lookup is by exact
 * method name, so renaming a builder, giving it parameters or making it non-public makes
 * getEventScript fail for the old name, and making it an instance method makes the invoke fail.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every map built below carries the keys condition, when_value_1 and when_value_2, and all three
 * are empty strings except in one appLaunch step, so every other step is written without a
 * condition. Values such as [[ds:...]], [[dict:...]] and [[sys:...]] go into the maps as literal
 * strings, and nothing in this class expands them. Several builders produce exactly the same maps
 * as others, for example the TitleBar TapLeft builders that only go back and arm a one-second
 * timer, so a change meant for one such event has to be repeated in each copy that should follow
 * it.
 */
public final class ESEventScripts
{

	// Looks up the static script builder named after the event and runs it.
	public static ArrayList<Script> getEventScript(String scriptName) throws Exception
	{
		// Every failure inside the lookup or the builder reaches the catch below. Reflection wraps
		// an exception thrown by a builder, including one raised inside Script.getScriptWithDict,
		// in an InvocationTargetException, so callers see that wrapper rather than the builder's
		// own exception type. For example, getEventScript("appSwitch9") finds no such method, and
		// the NoSuchMethodException is logged and then thrown to the caller.
		try
		{
			// The search is fixed to this class, so a name that exists only as a method of some
			// other class fails here with NoSuchMethodException.
			Class<?> c = ESEventScripts.class;
			if (c != null)
			{
				// getMethod with no parameter types matches only a public method of that exact,
				// case-sensitive name that takes no arguments. addIfNotNull is private and
				// getEventScript takes a String, so neither can be selected this way, and both
				// names fail with NoSuchMethodException. A null scriptName makes getMethod throw
				// NullPointerException, which is logged and rethrown like any other failure.
				// Public methods inherited from Object are also matched by name, but they are
				// instance methods and fail at the invoke below.
				Method m = c.getMethod(scriptName);
				if (m != null)
				{
					// The null receiver works only because every builder is static. An instance
					// method found by name, such as hashCode from Object, makes invoke throw
					// NullPointerException. The cast to ArrayList<Script> is unchecked and rests
					// on each builder's declared return type, so every builder must keep returning
					// ArrayList<Script> for callers to read the elements as Script without a
					// ClassCastException.
					return (ArrayList<Script>) m.invoke(null);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			// The failure is logged under this class's simple name and then rethrown unchanged.
			// Logging therefore does not swallow it, and the caller still decides how to react to
			// an unknown or failing event name.
			LogMgr.error(ESEventScripts.class.getSimpleName(), e);
			throw e;
		}
	}
	
	/**
	 * Appends only non-null Scripts and keeps build order, so a builder's list can be shorter than
	 * the number of maps it builds. For example, appSwitch2 builds four maps. If
	 * Script.getScriptWithDict returned null for the second, the list would hold the first, third
	 * and fourth results in that order, and the caller would get no sign that a step was dropped.
	 * Because it is private, getEventScript can never reach it by name.
	 */
	private static void addIfNotNull(ArrayList<Script> scriptsList, Script script)
	{
		if (script != null)
		{
			scriptsList.add(script);
		}
	}


	/**
	 * Six steps: three dict_add entries, a db_filter_clear and a db_filter on the event feed, and
	 * a view_change to 4978 with no transition and an empty history. blockButtonRow29040Tap0 and
	 * blockButtonRow29271Tap0 run a similar clear-then-filter pair. They use a different
	 * comparison operator and a pushRight transition with history push, so the three builders are
	 * not interchangeable.
	 */
	public final static ArrayList<Script> appSwitch1() throws Exception
	{
		// A new list is made on each call. addIfNotNull appends in the order below, so the
		// returned list holds the dict_add steps first, then the two filter steps, and the
		// view_change last.
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		// A fresh map for each step keeps keys that only some actions use, such as criteria, feed
		// or replacement, from carrying into the next step's map. Reusing one map would leave, for
		// instance, the criteria of the db_filter below inside the view_change map that follows
		// it.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Past Chats");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "title");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Past Chat");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "contentType");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Past Chat");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "sectionName");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// The clear names the starttime field while the filter after it names endtime. Both use
		// the same feed path, and the clear comes first in the list.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "db_filter_clear");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/starttime");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// The comparison here is "<". blockButtonRow29040Tap0 and blockButtonRow29271Tap0 use "<="
		// against the same placeholder and field. appLaunch, blockButtonRow29039Tap0 and
		// blockTitleBar29055TapLeft use ">". Every db_filter in this class sets replacement to
		// "1", this one included.
		scriptData = new HashMap<String, String>();
		scriptData.put("criteria", "< \"[[sys:gmtTime:formatDate yyyy-MM-dd HH::mm::ss]]\"");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/endtime");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("replacement", "1");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// history is the empty string here, whereas the forward pushes made by the blockButtonRow
		// builders pass push, and the moves to back omit the key altogether. duration is the empty
		// string in every view_change in this class.
		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4978");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Four steps ending in a view_change to 4974, the same view blockButtonRow29044Tap0 pushes.
	 * Unlike that builder, this one writes sectionName, adds no db_filter on the video feed and
	 * keeps an empty history. title here is plural while sectionName is singular, and contentType
	 * matches the value blockButtonRow29044Tap0 writes.
	 */
	public final static ArrayList<Script> appSwitch2() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Photos & Videos");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "title");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Photos & Video");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "sectionName");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Videos");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "contentType");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4974");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes the same string to title, contentType and sectionName, then changes to view 4973 with
	 * no transition and an empty history. blockButtonRow29043Tap0 and blockButtonRow29272Tap0
	 * reach the same view but write only title and push history. This is therefore the only route
	 * to 4973 that writes contentType and sectionName first.
	 */
	public final static ArrayList<Script> appSwitch3() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Polls");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "title");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Polls");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "contentType");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Polls");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "sectionName");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4973");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same shape as appSwitch3, with view 4968: one value is written to title, sectionName and
	 * contentType. blockButtonRow29042Tap0 and blockButtonRow29274Tap0 also open 4968 but write a
	 * different title and nothing else. Whatever 4968 expects in those keys must be kept
	 * consistent across these three builders.
	 */
	public final static ArrayList<Script> appSwitch4() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "More");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "title");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "More");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "sectionName");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "More");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "contentType");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4968");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * The longest builder, with eleven steps. It seeds dictionary keys, narrows and orders three
	 * feeds, shows view 4965 and arms a view timer. Its db_filter and first db_sort maps equal
	 * those in blockButtonRow29039Tap0. Its timer is the only one in the class set to two seconds,
	 * while view4965TimerExpiration, named for the same view, arms fifteen. The third step is the
	 * only conditional step in the whole class.
	 */
	public final static ArrayList<Script> appLaunch() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		// Every value is a string, numeric ones like this itemHeight included. Nothing in this
		// class converts it to a number.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "80");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "itemHeight");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// shownames receives a placeholder string naming a show data source path, and this is the
		// only builder that writes that key.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "[[ds:/OL Shows Android/show/showname]]");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "shownames");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// The only step in the class with a non-empty condition. condition is eq, when_value_1 is
		// a [[sys:deviceClass]] placeholder and when_value_2 is a fixed device-class string. No
		// other step in appLaunch writes mode, so when this step is not applied, appLaunch leaves
		// mode untouched. Whether it applies is decided from these three keys by whatever consumes
		// the Script.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "eq");
		scriptData.put("value", "tablet");
		scriptData.put("when_value_1", "[[sys:deviceClass]]");
		scriptData.put("key", "mode");
		scriptData.put("when_value_2", "iPad");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// Starts orientation as Portrait. blockList29031Tap, the Landscape button builders and
		// view4972OrientationChange set it to Landscape. The full-screen video Done builders and
		// the view4984 and view4985 OrientationChange builders set Portrait again.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Portrait");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "orientation");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// dartos receives a [[dict:_os]] reference instead of a literal. It is the only dict_add
		// in this class whose value refers to another dict key.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "[[dict:_os]]");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "dartos");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// Same ">" filter on event end time as blockButtonRow29039Tap0 and
		// blockTitleBar29055TapLeft, unlike the "<" and "<=" filters used before the 4978 and 4971
		// views. Here it is not preceded by a db_filter_clear.
		scriptData = new HashMap<String, String>();
		scriptData.put("criteria", "> \"[[sys:gmtTime:formatDate yyyy-MM-dd HH::mm::ss]]\"");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/endtime");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("replacement", "1");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// This event sort has no desc_sort key, while the video and photo sorts after it set
		// desc_sort to "1". blockButtonRow29040Tap0 sorts the same field with desc_sort set, so
		// the sort direction for this field is decided only by whether that key is present.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "db_sort");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/starttime");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "db_sort");
		scriptData.put("condition", "");
		scriptData.put("desc_sort", "1");
		scriptData.put("field", "/1350/video/playstartdate");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/video");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "db_sort");
		scriptData.put("desc_sort", "1");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/photo/pubdate");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/photo");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// The view change precedes the timer step, so the timer step is the last entry handed to
		// the caller. view4992TimerExpiration returns to 4965 in the same two-step order but arms
		// fifteen seconds.
		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4965");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "2");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * A single action_sheet step naming block 29085, the same number that appears in
	 * blockDialog29085Tap0 and blockDialog29085Tap1. The first of those logs in to Facebook, and
	 * the second fades to view 4980 and refreshes. customTwitter builds the same map with 29093 in
	 * place of 29085.
	 */
	public final static ArrayList<Script> customFacebook() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "action_sheet");
		scriptData.put("condition", "");
		scriptData.put("block", "29085");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * One fade to view 4980 with an empty history. blockDialog29085Tap1 and blockDialog29093Tap1
	 * make the same view change and then add a view_refresh step, which this builder does not.
	 */
	public final static ArrayList<Script> customGuest() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4980");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * One view_change to 4983 with a pushRight transition and an empty history. No other builder
	 * in this class names 4983.
	 */
	public final static ArrayList<Script> customNologin() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4983");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Mirror of customFacebook: the same action_sheet map with block 29093. The
	 * blockDialog29093Tap0 and Tap1 builders, named with that number, either log in to Twitter or
	 * fade to view 4980.
	 */
	public final static ArrayList<Script> customTwitter() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "action_sheet");
		scriptData.put("condition", "");
		scriptData.put("block", "29093");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes videoTitle from a video title placeholder, removes layer 4982, then refreshes block
	 * 29070. Layer 4982 is the one blockFullScreenVideo29070TapRight adds, and
	 * blockCarousel29073Tap also removes it. blockList29031Tap writes videoTitle from the same
	 * placeholder.
	 */
	public final static ArrayList<Script> blockCarousel29000Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "[[ds:/OL Shows Android/video/title]]");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "videoTitle");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// The removal precedes the block refresh in the list. block_refresh maps carry duration
		// and transition keys just as view_change maps do, but no history key.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove");
		scriptData.put("condition", "");
		scriptData.put("view", "4982");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("action", "block_refresh");
		scriptData.put("condition", "");
		scriptData.put("block", "29070");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Three steps. An alert whose prompt is the text URL= followed by a photo url placeholder, a
	 * db_filter of the /1092/photo feed matched against that same placeholder, and a view_change
	 * to 4965, the view appLaunch opens. The criterion here is the bare placeholder with no
	 * operator. blockList29012Tap and blockCarousel29193Tap use the same form for their photo
	 * filters, whereas the show-id filters put "= " before the placeholder.
	 */
	public final static ArrayList<Script> blockList29001Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "alert");
		scriptData.put("condition", "");
		scriptData.put("prompt", "URL=[[ds:/OL Photos/photo/url]]");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("criteria", "[[ds:/OL Photos/photo/url]]");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1092/photo/url");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("replacement", "1");
		scriptData.put("feed", "/1092/photo");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4965");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes title from a show titlebar placeholder, filters the event feed on showid with an "= "
	 * criterion, pushes view 4967, then arms a fifteen-second timer. The builder named
	 * view4967TimerExpiration also ends by arming fifteen seconds. view4965TimerExpiration
	 * refreshes block 29003, the number in this builder's name.
	 */
	public final static ArrayList<Script> blockList29003Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "[[ds:/OL Shows Android/show/titlebar]]");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		// The criterion starts with "= " and a space before the placeholder.
		// blockButtonRow29044Tap0 and blockButtonRow29045Tap0 write their showid filters in
		// exactly the same form.
		scriptData.put("criteria", "= [[ds:/OL Shows Android/show/id]]");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/showid");
		scriptData.put("when_value_1", "");
		scriptData.put("replacement", "1");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4967");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "15");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes title from a photo title placeholder, filters /1092/photo on url against a photo link
	 * placeholder, then pushes view 4972. The same filter map is the first step of
	 * blockCarousel29193Tap. View 4972 is also the target of view4984OrientationChange and
	 * view4985OrientationChange, while view4972OrientationChange moves from it to 4984.
	 */
	public final static ArrayList<Script> blockList29012Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "[[ds:/OL Shows Android/photo/title]]");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("criteria", "[[ds:/OL Shows Android/photo/link]]");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1092/photo/url");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("replacement", "1");
		scriptData.put("feed", "/1092/photo");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4972");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Goes back with pushLeft and no history key, then arms a one-second timer.
	 * blockTitleBar29053TapLeft, 29061TapLeft and 29270TapLeft build the same maps, and
	 * 29055TapLeft adds a filter ahead of the same two steps. Any change to this back-plus-timer
	 * pattern has to be made in each of them.
	 */
	public final static ArrayList<Script> blockTitleBar29013TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushLeft");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "back");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "1");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Three steps, identical to blockVerticalSizer29079Tap: a pre_hook naming a class and a
	 * method, a dict_add that sets showVerticalSizerHelp to no, and a pref_save on that key.
	 */
	public final static ArrayList<Script> blockVerticalSizer29017Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		// pre_hook carries a class and a method string and no other parameters. The method string
		// is the same text as the dict and preference key written by the next two steps.
		scriptData = new HashMap<String, String>();
		scriptData.put("class", "OxygenLive");
		scriptData.put("method", "showVerticalSizerHelp");
		scriptData.put("action", "pre_hook");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "no");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "showVerticalSizerHelp");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		// pref_save carries only the key and no value. The dict_add just before it is the only
		// step in this builder that writes showVerticalSizerHelp, and keeping the two in this
		// order puts that write ahead of the save in the list.
		scriptData = new HashMap<String, String>();
		scriptData.put("action", "pref_save");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "showVerticalSizerHelp");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Posts with facebook_post in silent mode, taking the description from the facebookChatComment
	 * dict key, then removes every layer. The fixed imageUrl matches the one in
	 * view4979FacebookLoginSuccess, and linkUrl, linkText and prompt are present as empty strings
	 * rather than absent. blockChatComment29102Done is the Twitter counterpart, and
	 * blockChatComment29106Done only removes the layers.
	 */
	public final static ArrayList<Script> blockChatComment29020Done() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("imageUrl", "http://www.tvnetwork.example/images/mobileapp/oxylive.jpg");
		scriptData.put("linkUrl", "");
		scriptData.put("silent", "1");
		scriptData.put("action", "facebook_post");
		scriptData.put("condition", "");
		scriptData.put("prompt", "");
		scriptData.put("linkText", "");
		scriptData.put("description", "[[dict:facebookChatComment]]");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Sets orientation to Landscape, writes videoTitle from the video title placeholder, then
	 * pushes view 5015 with a fade. It shares the videoTitle step with blockCarousel29000Tap.
	 * Unlike that builder, it changes the view instead of refreshing a block.
	 */
	public final static ArrayList<Script> blockList29031Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Landscape");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "[[ds:/OL Shows Android/video/title]]");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "videoTitle");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "5015");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Goes back with pushLeft and, unlike blockTitleBar29013TapLeft, arms no timer afterwards.
	 * blockTitleBar29092TapLeft builds the same single map.
	 */
	public final static ArrayList<Script> blockTitleBar29033TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushLeft");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "back");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * One email step with html set to "1", an HTML body, a fixed subject, and to, block and
	 * filename left as empty strings. blockButtonRow29041Tap0 and blockButtonRow29273Tap0 build
	 * the same map. The latter does its puts in a different order, which does not change a
	 * HashMap's contents. An edit to the body or subject must be copied to all three.
	 */
	public final static ArrayList<Script> blockButtonRow29034Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData
				.put("html",
						"1");
		// The body is one Java string with \n escapes and escaped quotes around the link
		// attributes. The html flag above is what sets it apart from the plain-text body in
		// blockButtonRow29060Tap0, which has no html key.
		scriptData
				.put("body",
						"<p>\nI'm chatting with my fav reality stars on OxygenLive! To come join me, the cast, and fellow superfans here,  <a href=\"http://www.tvnetwork.example/iphoneapp\">click here</a>. Chat with you soon!</p><br />\n\n<p>\nThis message has been sent to you from a friend of yours who has been chatting with the OxygenLive iPhone app. <a href=\"http://www.tvnetwork.example/iphoneapp\">Click here</a> to download from the App Store!\n</p>\n<br />\n\n<p><a href=\"http://www.tvnetwork.example/iphoneapp\">OxygenLive!</a></p>");
		scriptData.put("action", "email");
		scriptData.put("to", "");
		scriptData.put("subject", "Let's Chat on OxygenLive");
		scriptData.put("condition", "");
		scriptData.put("block", "");
		scriptData.put("filename", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes a title, filters events whose end time compares ">" against the time placeholder,
	 * sorts them by start time with no desc_sort key, and pushes view 4979. blockList29219Tap also
	 * reaches 4979, but with none of these data steps and with an empty history. The four login
	 * result builders are named after view 4979.
	 */
	public final static ArrayList<Script> blockButtonRow29039Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Live Chat!");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("criteria", "> \"[[sys:gmtTime:formatDate yyyy-MM-dd HH::mm::ss]]\"");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/endtime");
		scriptData.put("when_value_1", "");
		scriptData.put("replacement", "1");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "db_sort");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/starttime");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4979");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes a title, clears the start-time filter on the event feed, filters end times with "<=",
	 * sorts by start time with desc_sort "1", and pushes view 4971. blockButtonRow29271Tap0 builds
	 * the title, clear, filter and view change maps the same way but has no db_sort step.
	 */
	public final static ArrayList<Script> blockButtonRow29040Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Past Chats");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "db_filter_clear");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/starttime");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		// Read as comparison operators, "<=" and the "<" in appSwitch1 differ only for an event
		// whose end time equals the compared value: this filter's operator admits it and that
		// one's does not.
		scriptData.put("criteria", "<= \"[[sys:gmtTime:formatDate yyyy-MM-dd HH::mm::ss]]\"");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/endtime");
		scriptData.put("when_value_1", "");
		scriptData.put("replacement", "1");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "db_sort");
		scriptData.put("desc_sort", "1");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/starttime");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4971");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Builds the same email map as blockButtonRow29034Tap0 and blockButtonRow29273Tap0: html on,
	 * the shared HTML body and subject, and empty to, block and filename.
	 */
	public final static ArrayList<Script> blockButtonRow29041Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData
				.put("html",
						"1");
		scriptData
				.put("body",
						"<p>\nI'm chatting with my fav reality stars on OxygenLive! To come join me, the cast, and fellow superfans here,  <a href=\"http://www.tvnetwork.example/iphoneapp\">click here</a>. Chat with you soon!</p><br />\n\n<p>\nThis message has been sent to you from a friend of yours who has been chatting with the OxygenLive iPhone app. <a href=\"http://www.tvnetwork.example/iphoneapp\">Click here</a> to download from the App Store!\n</p>\n<br />\n\n<p><a href=\"http://www.tvnetwork.example/iphoneapp\">OxygenLive!</a></p>");
		scriptData.put("action", "email");
		scriptData.put("to", "");
		scriptData.put("subject", "Let's Chat on OxygenLive");
		scriptData.put("condition", "");
		scriptData.put("block", "");
		scriptData.put("filename", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes a title and pushes view 4968, exactly as blockButtonRow29274Tap0 does. appSwitch4
	 * reaches 4968 by writing three keys with a different value and without a history push.
	 */
	public final static ArrayList<Script> blockButtonRow29042Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Photos, Videos & More");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4968");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes a title and pushes view 4973, the same maps as blockButtonRow29272Tap0. appSwitch3
	 * reaches that view without a history push but also writes contentType and sectionName.
	 */
	public final static ArrayList<Script> blockButtonRow29043Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Polls");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4973");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Sets title and contentType, filters the video feed on showid with "= " and the show id
	 * placeholder, then pushes 4974. appSwitch2 reaches 4974 as well, but it writes sectionName,
	 * applies no filter and keeps an empty history.
	 */
	public final static ArrayList<Script> blockButtonRow29044Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Video Clips");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Videos");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "contentType");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		// The same show id placeholder is used for the event feed in blockList29003Tap and for the
		// photo feed in blockButtonRow29045Tap0. Only the field and feed paths change between the
		// three.
		scriptData.put("criteria", "= [[ds:/OL Shows Android/show/id]]");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/video/showid");
		scriptData.put("when_value_1", "");
		scriptData.put("replacement", "1");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/video");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4974");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Applies two filters before the push to 4969. The gallery feed is matched on url against a
	 * photofeed placeholder with no operator, and the photo feed on showid with "= ". Both set
	 * replacement to "1". The gallery filter comes first only by list order, since nothing in
	 * either map refers to the other.
	 */
	public final static ArrayList<Script> blockButtonRow29045Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Photos");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Photos");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "contentType");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		// This is the only step in the class on the /1091 gallery feed. Its criterion is a bare
		// placeholder, like the /1092 photo url filters.
		scriptData.put("criteria", "[[ds:/OL Shows Android/show/photofeed]]");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1091/gallery/url");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("replacement", "1");
		scriptData.put("feed", "/1091/gallery");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("criteria", "= [[ds:/OL Shows Android/show/id]]");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/photo/showid");
		scriptData.put("when_value_1", "");
		scriptData.put("replacement", "1");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/photo");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4969");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes the same string to title and contentType and pushes view 4991, which no other builder
	 * in this class names.
	 */
	public final static ArrayList<Script> blockButtonRow29046Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Mobile Web");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Mobile Web");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "contentType");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4991");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * A single alert whose prompt is a show data source placeholder. It changes no view and writes
	 * no dict key.
	 */
	public final static ArrayList<Script> blockButtonRow29047Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "alert");
		scriptData.put("condition", "");
		scriptData.put("prompt", "[[ds:/OL Shows Android/show/mobilesignup]]");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes one fixed string to both title and contentType, then pushes view 4976, which no other
	 * builder in this class names.
	 */
	public final static ArrayList<Script> blockButtonRow29048Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "About OxygenLive");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "About OxygenLive");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "contentType");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4976");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Builds the same back-plus-one-second-timer maps as blockTitleBar29013TapLeft, 29061TapLeft
	 * and 29270TapLeft.
	 */
	public final static ArrayList<Script> blockTitleBar29053TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushLeft");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "back");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "1");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Reapplies the ">" end-time filter on the event feed before going back with pushLeft and
	 * arming a one-second timer. The filter map equals the ones in appLaunch and
	 * blockButtonRow29039Tap0. The filter step has to stay ahead of the view change for it to come
	 * first in the returned list.
	 */
	public final static ArrayList<Script> blockTitleBar29055TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("criteria", "> \"[[sys:gmtTime:formatDate yyyy-MM-dd HH::mm::ss]]\"");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/endtime");
		scriptData.put("when_value_1", "");
		scriptData.put("replacement", "1");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushLeft");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "back");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "1");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes a singular title and pushes view 4978, the view appSwitch1 changes to with no
	 * transition and an empty history.
	 */
	public final static ArrayList<Script> blockList29056Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Past Chat");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "title");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4978");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Plain-text email. It has no html key and a subject different from the other email builders.
	 * The body uses \n line breaks and blank labelled lines for the sender to fill in. to, block
	 * and filename are empty, as in the HTML emails.
	 */
	public final static ArrayList<Script> blockButtonRow29060Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData
				.put("body",
						"Hello,\n\nI am in the OxygenLive App which you built and wanted to learn more about your company. \n\nMy name is:\nAnd you can contact me at:\n\nThanks,\n\n\nSent from my iPhone");
		scriptData.put("action", "email");
		scriptData.put("to", "");
		scriptData.put("subject", "Hi from OxygenLive!");
		scriptData.put("condition", "");
		scriptData.put("block", "");
		scriptData.put("filename", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same back-plus-one-second-timer maps as blockTitleBar29013TapLeft, 29053TapLeft and
	 * 29270TapLeft.
	 */
	public final static ArrayList<Script> blockTitleBar29061TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushLeft");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "back");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "1");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Moves to view 4970 with pushRight and an empty history. view4979FacebookLoginSuccess also
	 * ends on 4970, but with a fade.
	 */
	public final static ArrayList<Script> blockSearchBar29067Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4970");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Sets orientation back to Portrait, then goes back with no transition.
	 * blockFullScreenVideo32220Done builds the same maps. The orientation write precedes the back
	 * step in list order.
	 */
	public final static ArrayList<Script> blockFullScreenVideo29070Done() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Portrait");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "back");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Adds layer 4993, which no other builder in this class adds or removes by id. The
	 * layer_remove_all steps elsewhere name no layer.
	 */
	public final static ArrayList<Script> blockFullScreenVideo29070TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4993");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Adds layer 4982. blockCarousel29000Tap and blockCarousel29073Tap remove that same id, so
	 * these three builders are the only ones that name it.
	 */
	public final static ArrayList<Script> blockFullScreenVideo29070TapRight() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4982");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Removes layers 4982 and 4981, adds 4981 again, then refreshes the view. Because the removal
	 * of 4981 comes right before its addition, each tap produces a remove followed by an add for
	 * that id rather than a bare add. The view_refresh is last, so it follows all of the layer
	 * steps in list order.
	 */
	public final static ArrayList<Script> blockCarousel29073Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove");
		scriptData.put("condition", "");
		scriptData.put("view", "4982");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove");
		scriptData.put("condition", "");
		scriptData.put("view", "4981");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4981");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "view_refresh");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Identical to blockVerticalSizer29017Tap, with the pre_hook, dict_add and pref_save steps in
	 * the same order. A change to either builder has to be made in both.
	 */
	public final static ArrayList<Script> blockVerticalSizer29079Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("class", "OxygenLive");
		scriptData.put("method", "showVerticalSizerHelp");
		scriptData.put("action", "pre_hook");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "no");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "showVerticalSizerHelp");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "pref_save");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "showVerticalSizerHelp");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes the Msg dict key, starts facebook_login, then adds layer 4994. blockDialog29093Tap0
	 * follows the same three steps for Twitter with its own Msg text and the same layer id. Both
	 * Facebook login result builders contain a layer_remove_all step.
	 */
	public final static ArrayList<Script> blockDialog29085Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Logging into Facebook");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "Msg");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "facebook_login");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4994");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Fades to view 4980 with an empty history, then refreshes the view. blockDialog29093Tap1
	 * builds the same maps, and customGuest builds the first step alone, without the refresh.
	 */
	public final static ArrayList<Script> blockDialog29085Tap1() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4980");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "view_refresh");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same single back map as blockTitleBar29033TapLeft, with no timer afterwards.
	 */
	public final static ArrayList<Script> blockTitleBar29092TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushLeft");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "back");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Twitter counterpart of blockDialog29085Tap0: a Msg text, twitter_login, then layer 4994, the
	 * same layer id the Facebook dialog adds.
	 */
	public final static ArrayList<Script> blockDialog29093Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Logging into Twitter");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "Msg");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "twitter_login");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4994");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same maps as blockDialog29085Tap1: a fade to view 4980 followed by a view_refresh.
	 */
	public final static ArrayList<Script> blockDialog29093Tap1() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4980");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "view_refresh");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Fades to view 4990 with an empty history. No other builder in this class names 4990.
	 */
	public final static ArrayList<Script> blockTextInput29094Done() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4990");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Adds layer 4986. blockButtonRow29235Tap0 builds the same map, and no builder in this class
	 * removes 4986 by id.
	 */
	public final static ArrayList<Script> blockButtonRow29097Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4986");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Only a layer_remove_all step. blockTitleBar29099TapRight, blockTitleBar29103TapRight and
	 * blockChatComment29106Done build the same single map.
	 */
	public final static ArrayList<Script> blockTitleBar29098TapRight() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same single layer_remove_all map as blockTitleBar29098TapRight.
	 */
	public final static ArrayList<Script> blockTitleBar29099TapRight() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Posts with twitter_post in silent mode, then removes all layers, as
	 * blockChatComment29020Done does after its Facebook post. The message joins the
	 * twitterChatComment dict value and a show hashtag placeholder with one space between them.
	 */
	public final static ArrayList<Script> blockChatComment29102Done() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("silent", "1");
		scriptData.put("action", "twitter_post");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData
				.put("message",
						"[[dict:twitterChatComment]] [[ds:/OL Shows Android/show/hashtag]]");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same single layer_remove_all map as blockTitleBar29098TapRight.
	 */
	public final static ArrayList<Script> blockTitleBar29103TapRight() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Only removes all layers. Unlike blockChatComment29020Done and 29102Done, it posts nothing
	 * first.
	 */
	public final static ArrayList<Script> blockChatComment29106Done() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Adds layer 4987, the same map as blockButtonRow29237Tap0.
	 */
	public final static ArrayList<Script> blockButtonRow29109Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4987");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Adds layer 4988, the same map as blockButtonRow29236Tap0.
	 */
	public final static ArrayList<Script> blockButtonRow29112Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4988");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Changes to view 4999 with no transition and an empty history, then arms a one-second timer.
	 * blockTitleBar29177TapLeft builds the same maps. Unlike most TapLeft builders, it names a
	 * view instead of back.
	 */
	public final static ArrayList<Script> blockTitleBar29143TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4999");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "1");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same maps as blockTitleBar29143TapLeft: a view change to 4999 followed by a one-second
	 * timer.
	 */
	public final static ArrayList<Script> blockTitleBar29177TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4999");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "1");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Changes to view 4995 with no transition and arms no timer. This is the only builder in the
	 * class that names 4995.
	 */
	public final static ArrayList<Script> blockTitleBar29183TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4995");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Sets container 29161 to block 29159, then refreshes 29159. blockCarousel29193Tap sets the
	 * same container to 29160, so these two builders alternate which block the container is given.
	 * The refresh names the same block as the container step and follows it in list order.
	 */
	public final static ArrayList<Script> blockCarousel29184Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("container", "29161");
		scriptData.put("action", "container_set_block");
		scriptData.put("condition", "");
		scriptData.put("block", "29159");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("action", "block_refresh");
		scriptData.put("condition", "");
		scriptData.put("block", "29159");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Filters the photo feed on url first, then sets container 29161 to block 29160 and refreshes
	 * 29160. The filter map equals the one in blockList29012Tap, and it precedes both container
	 * steps in the list.
	 */
	public final static ArrayList<Script> blockCarousel29193Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("criteria", "[[ds:/OL Shows Android/photo/link]]");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1092/photo/url");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("replacement", "1");
		scriptData.put("feed", "/1092/photo");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("container", "29161");
		scriptData.put("action", "container_set_block");
		scriptData.put("condition", "");
		scriptData.put("block", "29160");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("action", "block_refresh");
		scriptData.put("condition", "");
		scriptData.put("block", "29160");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Changes to view 4979 with no transition and an empty history. It skips the title, filter and
	 * sort steps that blockButtonRow29039Tap0 runs before pushing the same view.
	 */
	public final static ArrayList<Script> blockList29219Tap() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4979");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Adds layer 4986, the same map as blockButtonRow29097Tap0.
	 */
	public final static ArrayList<Script> blockButtonRow29235Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4986");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Sets orientation to Landscape, writes a fixed contentType string and pushes view 4975 with
	 * no transition. blockButtonRow29236Tap1, 29237Tap1 and 29238Tap0 build the same maps.
	 * blockButtonRow32215Tap0 differs only in its contentType value and target view.
	 */
	public final static ArrayList<Script> blockButtonRow29235Tap1() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Landscape");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Velbedex Video");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "contentType");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4975");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Adds layer 4988, the same map as blockButtonRow29112Tap0.
	 */
	public final static ArrayList<Script> blockButtonRow29236Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4988");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same Landscape, contentType and push-to-4975 maps as blockButtonRow29235Tap1.
	 */
	public final static ArrayList<Script> blockButtonRow29236Tap1() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Landscape");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Velbedex Video");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "contentType");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4975");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Adds layer 4987, the same map as blockButtonRow29109Tap0.
	 */
	public final static ArrayList<Script> blockButtonRow29237Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_add");
		scriptData.put("condition", "");
		scriptData.put("view", "4987");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same Landscape, contentType and push-to-4975 maps as blockButtonRow29235Tap1.
	 */
	public final static ArrayList<Script> blockButtonRow29237Tap1() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Landscape");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Velbedex Video");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "contentType");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4975");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same maps as blockButtonRow29235Tap1 even though its name ends in Tap0. For this button row,
	 * index 0 does the Landscape push.
	 */
	public final static ArrayList<Script> blockButtonRow29238Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Landscape");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Velbedex Video");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "contentType");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4975");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same back-plus-one-second-timer maps as blockTitleBar29013TapLeft.
	 */
	public final static ArrayList<Script> blockTitleBar29270TapLeft() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushLeft");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "back");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "1");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Like blockButtonRow29040Tap0 (title, clear, "<=" end-time filter, push to 4971) but without
	 * the descending start-time sort. Its keys are put in a different order, which does not change
	 * the maps.
	 */
	public final static ArrayList<Script> blockButtonRow29271Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Past Chats");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "title");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "db_filter_clear");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/starttime");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("criteria", "<= \"[[sys:gmtTime:formatDate yyyy-MM-dd HH::mm::ss]]\"");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/event/endtime");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("replacement", "1");
		scriptData.put("feed", "/1350/event");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4971");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes a title and pushes view 4973, the same maps as blockButtonRow29043Tap0.
	 */
	public final static ArrayList<Script> blockButtonRow29272Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Polls");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "title");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4973");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same email map as blockButtonRow29034Tap0. Only the order of the puts differs, and that has
	 * no effect on a HashMap's contents.
	 */
	public final static ArrayList<Script> blockButtonRow29273Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData
				.put("html",
						"1");
		scriptData
				.put("body",
						"<p>\nI'm chatting with my fav reality stars on OxygenLive! To come join me, the cast, and fellow superfans here,  <a href=\"http://www.tvnetwork.example/iphoneapp\">click here</a>. Chat with you soon!</p><br />\n\n<p>\nThis message has been sent to you from a friend of yours who has been chatting with the OxygenLive iPhone app. <a href=\"http://www.tvnetwork.example/iphoneapp\">Click here</a> to download from the App Store!\n</p>\n<br />\n\n<p><a href=\"http://www.tvnetwork.example/iphoneapp\">OxygenLive!</a></p>");
		scriptData.put("action", "email");
		scriptData.put("condition", "");
		scriptData.put("subject", "Let's Chat on OxygenLive");
		scriptData.put("to", "");
		scriptData.put("block", "");
		scriptData.put("filename", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Writes a title and pushes view 4968, the same maps as blockButtonRow29042Tap0.
	 */
	public final static ArrayList<Script> blockButtonRow29274Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Photos, Videos & More");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "title");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "pushRight");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4968");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Sets Landscape orientation and a contentType of Past Video, then pushes view 5547 with no
	 * transition. It has the same three-step shape as blockButtonRow29235Tap1, with a different
	 * contentType and target view.
	 */
	public final static ArrayList<Script> blockButtonRow32215Tap0() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Landscape");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		scriptData.put("key", "orientation");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Past Video");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "contentType");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("history", "push");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "5547");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same Portrait-then-back maps as blockFullScreenVideo29070Done.
	 */
	public final static ArrayList<Script> blockFullScreenVideo32220Done() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Portrait");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "back");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Filters the show feed on showname, refreshes block 29003, then arms fifteen seconds. Because
	 * the last step arms another timer, each run ends by scheduling the next one. If the
	 * two-second timer from appLaunch leads here, later runs follow at fifteen-second steps,
	 * roughly at 2 s, 17 s and 32 s after launch.
	 */
	public final static ArrayList<Script> view4965TimerExpiration() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		// "is not null" is the only criterion in the class that holds neither a placeholder nor a
		// comparison against one.
		scriptData.put("criteria", "is not null");
		scriptData.put("action", "db_filter");
		scriptData.put("condition", "");
		scriptData.put("field", "/1350/show/showname");
		scriptData.put("when_value_1", "");
		scriptData.put("replacement", "1");
		scriptData.put("when_value_2", "");
		scriptData.put("feed", "/1350/show");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "none");
		scriptData.put("action", "block_refresh");
		scriptData.put("condition", "");
		scriptData.put("block", "29003");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "15");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Sets container 29078 to a block given by a data source placeholder rather than a fixed
	 * number, then arms fifteen seconds. view5019TimerExpiration builds the same maps.
	 * blockList29003Tap arms a fifteen-second timer when it pushes 4967.
	 */
	public final static ArrayList<Script> view4967TimerExpiration() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("container", "29078");
		scriptData.put("action", "container_set_block");
		scriptData.put("condition", "");
		// The block value is the only block or container parameter in the class written as a
		// placeholder. Every other one is a fixed number string.
		scriptData.put("block", "[[ds:/1350/show/id:liveChatButtonRow]]");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "15");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Sets Landscape and fades to 4984. view4984OrientationChange sets Portrait and fades back to
	 * 4972, so the two builders alternate orientation and view. Traced: starting on 4972 in
	 * Portrait, one change writes Landscape and shows 4984, and the next writes Portrait and shows
	 * 4972.
	 */
	public final static ArrayList<Script> view4972OrientationChange() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Landscape");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4984");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Alerts, removes all layers and refreshes the view without changing it.
	 * view4979TwitterLoginFailure differs only in the alert text. Here the layer removal comes
	 * before the refresh.
	 */
	public final static ArrayList<Script> view4979FacebookLoginFailure() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "alert");
		scriptData.put("condition", "");
		scriptData.put("prompt", "Facebook login unsuccessful.");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "view_refresh");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Five steps. It writes username from a Facebook username placeholder with a fixed suffix,
	 * alerts, makes a silent facebook_post whose description embeds the show name placeholder,
	 * fades to 4970, and removes all layers. Here the layers are removed after the view change,
	 * whereas the failure builder removes them before its refresh.
	 */
	public final static ArrayList<Script> view4979FacebookLoginSuccess() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "[[sys:facebookUsername]] via Facebook");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "username");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "alert");
		scriptData.put("condition", "");
		scriptData.put("prompt", "You successfully logged into Facebook.");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("imageUrl", "http://www.tvnetwork.example/images/mobileapp/oxylive.jpg");
		scriptData.put("linkUrl", "");
		scriptData.put("silent", "1");
		scriptData.put("action", "facebook_post");
		scriptData.put("condition", "");
		scriptData.put("prompt", "");
		scriptData.put("linkText", "");
		// The description is a fixed sentence with one show name placeholder, unlike
		// blockChatComment29020Done, which takes its whole description from a dict key.
		scriptData
				.put("description",
						"I'm chatting with the cast from [[ds:/OL Shows Android/show/showname]] on OxygenLive! Join me, the cast, and fellow superfans. Join here: http://tvnetwork.example/iphoneapp");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4970");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same steps as view4979FacebookLoginFailure with a Twitter alert text: alert, remove all
	 * layers, refresh.
	 */
	public final static ArrayList<Script> view4979TwitterLoginFailure() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "alert");
		scriptData.put("condition", "");
		scriptData.put("prompt", "Twitter login unsuccessful.");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "view_refresh");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Twitter counterpart of view4979FacebookLoginSuccess: a username with a Twitter suffix, an
	 * alert, a silent twitter_post, then a fade to view 4989 instead of 4970, and layer_remove_all
	 * last. The message text ends with one more period than the Facebook description.
	 */
	public final static ArrayList<Script> view4979TwitterLoginSuccess() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "[[sys:twitterUsername]] via Twitter");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "username");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "alert");
		scriptData.put("condition", "");
		scriptData.put("prompt", "You successfully logged into Twitter.");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("silent", "1");
		scriptData.put("action", "twitter_post");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData
				.put("message",
						"I'm chatting with the cast from [[ds:/OL Shows Android/show/showname]] on OxygenLive! Join me, the cast, and fellow superfans. Join here: http://tvnetwork.example/iphoneapp.");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4989");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "layer_remove_all");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Reverse of view4972OrientationChange: writes Portrait and fades to 4972.
	 * view4985OrientationChange builds the same maps.
	 */
	public final static ArrayList<Script> view4984OrientationChange() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Portrait");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4972");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same maps as view4984OrientationChange, so an orientation change on 4985 also returns to
	 * 4972 in Portrait. No builder in this class changes to 4985.
	 */
	public final static ArrayList<Script> view4985OrientationChange() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("action", "dict_add");
		scriptData.put("condition", "");
		scriptData.put("value", "Portrait");
		scriptData.put("when_value_1", "");
		scriptData.put("key", "orientation");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4972");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Fades to view 4965 with an empty history and arms fifteen seconds, the same delay
	 * view4965TimerExpiration uses. No builder in this class changes to 4992.
	 */
	public final static ArrayList<Script> view4992TimerExpiration() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("duration", "");
		scriptData.put("transition", "fade");
		scriptData.put("history", "");
		scriptData.put("action", "view_change");
		scriptData.put("condition", "");
		scriptData.put("view", "4965");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "15");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

	/**
	 * Same maps as view4967TimerExpiration: the placeholder block for container 29078, then a
	 * fifteen-second timer. No builder in this class changes to 5019.
	 */
	public final static ArrayList<Script> view5019TimerExpiration() throws Exception
	{
		ArrayList<Script> scriptsList = new ArrayList<Script>();

		HashMap<String, String> scriptData = null;

		scriptData = new HashMap<String, String>();
		scriptData.put("container", "29078");
		scriptData.put("action", "container_set_block");
		scriptData.put("condition", "");
		scriptData.put("block", "[[ds:/1350/show/id:liveChatButtonRow]]");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		scriptData = new HashMap<String, String>();
		scriptData.put("seconds", "15");
		scriptData.put("action", "view_timer_start");
		scriptData.put("condition", "");
		scriptData.put("when_value_1", "");
		scriptData.put("when_value_2", "");
		addIfNotNull(scriptsList, Script.getScriptWithDict(scriptData));

		return scriptsList;
	}

}
