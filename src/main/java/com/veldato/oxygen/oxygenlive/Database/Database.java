/*
 * Wraps one SQLite file whose path is the constructor argument with ".db" added when missing. It
 * exposes raw and structured queries, inserts, replaces, updates and deletes over a single
 * SQLiteDatabase handle. Only the raw-query path opens that handle on demand; every other method
 * uses mDb as it stands, so open() or a raw query must run first. countForQuery and
 * hasTableWithName build on executeQuery, and countForQuery closes its own cursor, while callers
 * of executeQuery own the cursors they get. The helper's create and upgrade hooks are empty, so
 * schema setup goes through createTableWithName and createIndexOnTable.
 */
package com.veldato.oxygen.oxygenlive.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * Database helper that wraps an SQLiteDatabase with methods for queries, inserts, updates and deletes.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Set by open() and replaced on each later open; stays null until the first open.
     */
    private SQLiteDatabase mDb;
    protected boolean inTransaction;
    private static final String CLASSTAG = Database.class.getSimpleName();
    private String mDatabasePath;

    public Database(String databasePath) {
       // Fixes the schema version at 1, and since onUpgrade is empty no migration ever runs.
       this(databasePath, 1);
    }

    private Database(String databasePath, int databaseVersion) {
        super(AppResource.getInstance(),
                databasePath.endsWith(".db") ? databasePath : databasePath + ".db",
                null,
                databaseVersion);
        // Normalized the same way as the name given to the helper: "orders" becomes "orders.db",
        // while "orders.db" is kept as is.
        mDatabasePath = databasePath.endsWith(".db") ? databasePath : databasePath + ".db";
    }

    public boolean hasTableWithName(String aName) {
        // sqlite_master lists every schema object, so an index or view with this name also makes
        // the result true.
        String countSQL = "Select count(*) from SQLITE_MASTER where name = '" + aName + "'";
        return countForQuery(countSQL) == 0 ? false : true;
    }

    public void createTableWithName(String aName, String[] columnNames) {
        String sql = "Create table " + aName + " (" + Util.commaDelimitArray(columnNames) + ")";
        // Runs on the current handle with no lazy open, so the database must already be open.
        mDb.execSQL(sql);
    }

    public void createIndexOnTable(String anIndexName, String aTableName, boolean unique) {
        // The index name doubles as the single indexed column, so it must equal a column of the
        // table. For example, ("email", "users", true) builds "Create unique index email on users
        // (email)"; with unique false the extra space is harmless to SQLite.
        String sql = "Create " + (unique ? "unique" : "") + " index " + anIndexName +
                " on " + aTableName + " (" + anIndexName + ")";
        mDb.execSQL(sql);
    }


    public int countForQuery(String aQuery) {
        int count = 0;
        Cursor aCursor = executeQuery(aQuery);
        if (aCursor != null) {
            // Reads the first column of the first row as an int, and leaves count at 0 when the
            // query returns no row.
            if (aCursor.moveToNext())
                count = aCursor.getInt(0);
            aCursor.close();
        }
        return count;
    }

    public Cursor executeQuery(String aQuery) {
        return executeQuery(aQuery, null);
    }
    public Cursor executeQuery(String aQuery, String[] args) {
        // Reopens when the handle was never opened or has been closed by close(), which lets the
        // raw-query path recover after close().
        if (mDb == null || !mDb.isOpen()) {
            open();
        }
        Cursor aCursor;
        if (LogMgr.isLoggable(Log.DEBUG)) {
            LogMgr.debug(CLASSTAG, "Query: " + aQuery);
        }
        // Each entry of args binds to a ? placeholder in order; a null args means the query has no
        // placeholders.
        aCursor =  mDb.rawQuery(aQuery, args);

        return aCursor;
    }

    public Cursor executeQuery(String table,
                               String[] columns,
                               String where,
                               String[] selectionArgs,
                               String groupBy,
                               String having,
                               String orderBy,
                               String limit) {
        return mDb.query(table, columns, where, selectionArgs, groupBy, having, orderBy, limit);
    }

    public void executeSQL(String aQuery) {
        mDb.execSQL(aQuery);
    }

    public int executeUpdate(String tableName,
                             ContentValues values,
                             String whereClause,
                             String[] whereArgs) {
        return mDb.update(tableName, values, whereClause, whereArgs);
    }

    public boolean executeUpdate(String tableName,
                                 ContentValues values) {
        // replace() inserts the row, or overwrites an existing row that clashes on a unique key
        // such as rowid. It returns -1 only on error, which becomes false here.
        return mDb.replace(tableName, null, values) != -1;
    }

    public String executeInsert(String tableName,
                                ContentValues values) {
        // insert() returns the new rowid, or -1 on failure; the -1 is mapped to null so callers
        // test for a missing id rather than a sentinel number.
        long row = mDb.insert(tableName, null, values);
        if (row == -1)
            return null;
        return Long.toString(row);
    }

    public int executeDelete(String tableName,
                             String whereClause,
                             String[] whereArgs) {
        return mDb.delete(tableName, whereClause, whereArgs);
    }

    public boolean open() {
        boolean result = true;
        try {
            // CREATE_IF_NECESSARY creates the file when absent, and NO_LOCALIZED_COLLATORS skips
            // setting up the LOCALIZED collator. On SQLException the error is logged, false is
            // returned and mDb keeps its previous value.
            mDb = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            LogMgr.error(CLASSTAG, "Error Opening: " + mDatabasePath, e);
            result = false;
        }
        return result;
    }


    public void close() {
        // Only closes the handle; a later raw query reopens it through executeQuery.
        if (mDb != null)
            mDb.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
