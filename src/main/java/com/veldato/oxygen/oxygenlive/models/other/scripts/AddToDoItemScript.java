/*
 * Creates one to-do item for each name taken from the text key, tagging each item with the tag
 * key. A pattern splits the text into names through its first capture group; without a pattern,
 * the whole text is a single name.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.models.other.ToDoItem;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddToDoItemScript extends Script {

	@Override
	public String getType() {
		return "todo_add";
	}

	@Override
	public boolean exec(Activity context) {
		for(String name : getItemNamesWithText(getText(), getPattern())) {
			name = name.trim();
			// Names that are blank after trimming are skipped, so empty text saves nothing.
			if(name.length() > 0) {
				ToDoItem toDoItem = new ToDoItem();
				toDoItem.setName(name);
				toDoItem.setTag(getTag());
				toDoItem.save();
			}
		}
		
		return true;
	}
	
	private String getText() {
		return Util.blankIfNull(expandKey("text"));
	}
	
	private String getTag() {
		return Util.blankIfNull(expandKey("tag"));
	}
	
	private String getPattern() {
		return Util.blankIfNull(expandKey("pattern"));
	}

	private ArrayList<String> getItemNamesWithText(String text, String regex) {

		ArrayList<String> names = new ArrayList<String>();

		if (TextUtils.isEmpty(regex)) {
			names.add(text);
		} else {
			// Each match's first group becomes an item name
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(text);

			// The pattern needs at least one capture group, or group(1) throws. Example: pattern
			// "([^,]+)" on "milk, eggs" gives "milk" and " eggs", and the second is trimmed to
			// "eggs" in exec.
			while (matcher.find()) {
				names.add(matcher.group(1));
			}
		}

		return names;
	}
}
