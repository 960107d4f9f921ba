package com.veldato.oxygen.oxygenlive.models.other;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.Database.Database;
import com.veldato.oxygen.oxygenlive.Database.ManagedDatabaseObject;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataObject;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

/**
 * One row of the todo table in todo.db: an item name, a tag and whether it is checked off
 * (stored "1" or "0").
 */
public class ToDoItem extends ManagedDatabaseObject {
	public static final String TODO_DATABASE_NAME = "todo.db";
	public static final String TODO_TABLE_NAME = "todo";

	public static final String NAME_COLUMN_NAME = "name";
	public static final String TAG_COLUMN_NAME = "tag";
	public static final String CHECKED_COLUMN_NAME = "checked";

	private static String[] columnNames = {ToDoItem.NAME_COLUMN_NAME,
	                                       ToDoItem.TAG_COLUMN_NAME,
	                                       ToDoItem.CHECKED_COLUMN_NAME};

	private static Database database = null;

	static {
		database = new Database(AppResource.getDefaultDatabasePathForFile(TODO_DATABASE_NAME));
		database.open();

		if (!database.hasTableWithName(TODO_TABLE_NAME)) {
			database.createTableWithName(TODO_TABLE_NAME, columnNames);
		}
	}

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return TODO_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return ToDoItem.columnNames;
	}

	public ToDoItem() {

	}

	/**
	 * Every stored item, fully loaded, in table (rowid) order, so a newly saved item comes last.
	 */
	public ArrayList<ToDoItem> allItemsInOrder() {
		ArrayList<ToDoItem> items = new ArrayList<ToDoItem>();
		// A blank example matches every row.
		for (LocalDataObject row : new ToDoItem().queryByExample()) {
			ToDoItem item = (ToDoItem) row;
			// Loaded now, so that a later save() writes back every column.
			item.load();
			items.add(item);
		}
		return items;
	}

	public String getName() {
		return getObjectForKey(NAME_COLUMN_NAME);
	}

	public void setName(String name) {
		setObject(NAME_COLUMN_NAME, name);
	}

	public String getTag() {
		return getObjectForKey(TAG_COLUMN_NAME);
	}

	public void setTag(String tag) {
		setObject(TAG_COLUMN_NAME, tag);
	}

	public boolean isChecked() {
		return Util.getBool(getObjectForKey(CHECKED_COLUMN_NAME));
	}

	public void setIsCheck(boolean checked) {
		setObject(CHECKED_COLUMN_NAME, checked ? "1" : "0");
	}
}
