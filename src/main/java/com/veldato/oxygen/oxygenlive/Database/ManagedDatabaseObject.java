/*
 * Maps one table row to an object whose column values live in the inherited mProperties string
 * map, keyed by column name plus "rowid". An object without a "rowid" entry counts as new: save()
 * inserts it and stores the new id, and otherwise replaces the row with that rowid. Values load
 * lazily on the first getObjectForKey. queryByExampleWithLimit turns the non-blank values into an
 * equality WHERE clause and returns fresh instances that carry only row ids. Subclasses supply the
 * Database, the table name and the column list.
 */
package com.veldato.oxygen.oxygenlive.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataObject;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

/**
 * General purpose DAO fetch, insert, update operations.
 */
public abstract class ManagedDatabaseObject extends LocalDataObject {

    /**
     * Set true once load() finds the row, after which getObjectForKey stops querying. If the row
     * is missing it stays false, and every read queries again.
     */
    boolean isLoaded;

    /**
     * Writes straight into the map without touching isLoaded, so a later first read still runs
     * load() and can overwrite this value with the stored one.
     */
    public void putObject(String key, String value) {
        mProperties.put(key, value);
    }
    public boolean isNew() { return getRowID() == null; }
    public String getRowID() { return mProperties.get("rowid"); }
    public abstract Database getDatabase();
    public abstract String getTableName();
    public abstract String[] getColumnNames();
    public String getObjectForKey(String key) {
        if (!isLoaded) {
            load();
        }
        return Util.blankIfNull(mProperties.get(key));
    }

    public boolean load() {
        boolean loaded = false;
        Database db = getDatabase();

        // The rowid is pasted into the where text. For a new object getRowID() is null, the clause
        // reads "rowid=null", no row matches and load returns false.
        String query = SQLiteQueryBuilder.buildQueryString(false, getTableName(), getColumnNames(), "rowid=" + getRowID(), null, null, null, null);

        Cursor cursor = db.executeQuery(query);
        if (cursor != null) {
            if (!cursor.moveToNext()) {
                cursor.close();
            } else {
                // Every returned column overwrites the matching property, including values set
                // through putObject before the load.
                String[] columns = cursor.getColumnNames();
                int count = columns.length;
                for (int i = 0; i < count; ++i) {
                    String column = columns[i];
                    mProperties.put(column, cursor.getString(i));
                }
                cursor.close();
                isLoaded = true;
                loaded = true;
            }
        }
        return loaded;
    }


    public boolean save() {
        boolean saved;
        ContentValues values = new ContentValues();
        for (String key : mProperties.keySet()) {
            values.put(key, mProperties.get(key));
        }

        if (!isNew()) {
            values.put("rowid", getRowID());
        }
        // An existing row goes through the replace-based executeUpdate, so the whole row is
        // rewritten from the map, keyed by its rowid.
        if (!isNew()) {
            saved = getDatabase().executeUpdate(getTableName(), values);
        } else {

            String newID = getDatabase().executeInsert(getTableName(), values);
            // A failed insert stores a null id, so the object still reads as new and the next save
            // tries another insert.
            setRowID(newID);
            saved = newID != null;
        }
        return saved;
    }

    public void delete() {
        getDatabase().executeDelete(getTableName(), "rowid=?", new String[]{getRowID()});
        // Clearing the id makes the object new again while its other properties stay in place, so
        // a later save inserts them as a fresh row.
        setRowID(null);
    }

    public ArrayList<LocalDataObject> queryByExampleWithLimit(int limit) {
        String columns[] = {"rowid"};
        String where = null;
        String limitString = null;
        String selectionColumns[] = getColumnNames();
        // Each value is read through getObjectForKey, which may trigger load(), and then passed
        // through Util.sqlEncode before quoting. For example, name "Ann", city "Oslo" and a blank
        // phone give "name = 'Ann' and city = 'Oslo'". If every value is blank, where stays null
        // and all rows match.
        for (int index = 0; index < selectionColumns.length; ++index) {
            String key = selectionColumns[index];
            String value = Util.sqlEncode(getObjectForKey(key));
            if (value != null && !"".equals(value.trim())) {
                if (where == null)
                    where = key + " = '" + value + "'";
                else
                    where += " and " + key + " = '" + value + "'";
            }
        }

        // A limit of 0 or less leaves limitString null, so the query has no LIMIT.
        if (limit > 0) {
            limitString = Integer.toString(limit);
        }

        Cursor aCursor = getDatabase().executeQuery(getTableName(), columns, where, null, null, null, null, limitString);

        ArrayList<LocalDataObject> items = new ArrayList<LocalDataObject>();
        while (aCursor.moveToNext()) {
            LocalDataObject ldo;
            try {
                // Each match becomes a new instance of the runtime subclass through its
                // no-argument constructor. If that fails, a plain LocalDataObject is used instead.
                // Either way only the rowid is set, and a subclass instance fills in its values on
                // its first getObjectForKey.
                ldo = (LocalDataObject)(getClass().newInstance());
            } catch (Exception e) {
                LogMgr.error("MangedDatabaseObject", e);
                ldo = new LocalDataObject();
            }
            ldo.setRowID(aCursor.getString(0));
            items.add(ldo);
        }

        aCursor.close();
        return items;
    }


    public ArrayList<LocalDataObject> queryByExample() {
        return queryByExampleWithLimit(0);
    }

    public LocalDataObject getByExample() {
        LocalDataObject item =  null;
        // Asks for at most one row, and returns null when nothing matches.
        ArrayList<LocalDataObject> items = queryByExampleWithLimit(1);
        if (items != null && items.size() > 0) {
            item = items.get(0);
        }
        return item;
    }
}
