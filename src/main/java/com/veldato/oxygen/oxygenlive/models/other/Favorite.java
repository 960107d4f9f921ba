package com.veldato.oxygen.oxygenlive.models.other;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.Database.Database;
import com.veldato.oxygen.oxygenlive.Database.ManagedDatabaseObject;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One row of the favorites table in favorites.db: a data source row the user marked, stored by
 * data source name, table and puk, with a copy of the row's values. The data source is stored by
 * name (AppResource.getDatabaseNameForDataSourcePath), so a path by ID and a path by name find the
 * same favorites.
 *
 * Also keeps the "current" favorite of each data source table, which "[[fave:/db/table/col]]"
 * templates read.
 */
public class Favorite extends ManagedDatabaseObject {
	private static final String CLASSTAG = Favorite.class.getSimpleName();

	public static final String FAVORITES_DATABASE_NAME = "favorites.db";
	public static final String FAVORITES_TABLE_NAME = "favorites";

	public static final String DATASOURCE_COLUMN_NAME = "datasource";
	public static final String TABLE_COLUMN_NAME = "tablename";
	public static final String PUK_COLUMN_NAME = "puk";
	/**
	 * The row's values as a JSON object. Written only by save(), so it never takes part in a
	 * query by example.
	 */
	public static final String DATA_COLUMN_NAME = "data";

	private static String[] columnNames = {Favorite.DATASOURCE_COLUMN_NAME,
	                                       Favorite.TABLE_COLUMN_NAME,
	                                       Favorite.PUK_COLUMN_NAME,
	                                       Favorite.DATA_COLUMN_NAME};

	private static Database database = null;

	/**
	 * Current favorite per data source table, keyed by getCurrentFavoriteKey.
	 */
	private static final HashMap<String, Favorite> currentFavorites = new HashMap<String, Favorite>();

	static {
		database = new Database(AppResource.getDefaultDatabasePathForFile(FAVORITES_DATABASE_NAME));
		database.open();

		if (!database.hasTableWithName(FAVORITES_TABLE_NAME)) {
			database.createTableWithName(FAVORITES_TABLE_NAME, columnNames);
		}
	}

	/**
	 * Values of the favorite's row; read lazily from the data column for stored favorites.
	 */
	private HashMap<String, String> mDataObjectDict;

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return FAVORITES_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return Favorite.columnNames;
	}

	public Favorite() {

	}

	/**
	 * The path's data source and table, and the puk when given, become the example a query
	 * matches: with a null puk, queryByExample finds every favorite of that table.
	 */
	public Favorite(DataSourcePath path, String puk, HashMap<String, String> dict) {
		setObject(DATASOURCE_COLUMN_NAME, AppResource.getDatabaseNameForDataSourcePath(path));
		setObject(TABLE_COLUMN_NAME, path.getTable());
		setObject(PUK_COLUMN_NAME, puk);
		if (dict != null) {
			mDataObjectDict = new HashMap<String, String>(dict);
		}
	}

	public String getPuk() {
		return getObjectForKey(PUK_COLUMN_NAME);
	}

	/**
	 * Never null; empty when the favorite holds no values.
	 */
	public HashMap<String, String> getDataObjectDict() {
		if (mDataObjectDict == null) {
			mDataObjectDict = fromJson(getObjectForKey(DATA_COLUMN_NAME));
		}
		return mDataObjectDict;
	}

	@Override
	public boolean save() {
		if (mDataObjectDict != null) {
			setObject(DATA_COLUMN_NAME, toJson(mDataObjectDict));
		}
		return super.save();
	}

	public static synchronized Favorite getCurrentFavoriteForDataSourcePath(DataSourcePath path) {
		return currentFavorites.get(getCurrentFavoriteKey(
				AppResource.getDatabaseNameForDataSourcePath(path), path.getTable()));
	}

	/**
	 * Makes the favorite the current one of its own data source table.
	 */
	public static synchronized void addCurrentFavorite(Favorite favorite) {
		currentFavorites.put(getCurrentFavoriteKey(
				favorite.getObjectForKey(DATASOURCE_COLUMN_NAME),
				favorite.getObjectForKey(TABLE_COLUMN_NAME)), favorite);
	}

	public static synchronized void removeCurrentFavoriteForDataSourcePath(DataSourcePath path) {
		currentFavorites.remove(getCurrentFavoriteKey(
				AppResource.getDatabaseNameForDataSourcePath(path), path.getTable()));
	}

	/**
	 * Data source names are matched without regard to case, as AppResource matches them.
	 */
	private static String getCurrentFavoriteKey(String dataSource, String table) {
		return (dataSource == null ? "" : dataSource.toLowerCase()) + "/"
				+ (table == null ? "" : table.toLowerCase());
	}

	private static String toJson(HashMap<String, String> dict) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : dict.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					json.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (JSONException e) {
			LogMgr.error(CLASSTAG, e);
		}
		return json.toString();
	}

	private static HashMap<String, String> fromJson(String text) {
		HashMap<String, String> dict = new HashMap<String, String>();
		if (text != null && text.length() > 0) {
			try {
				JSONObject json = new JSONObject(text);
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					dict.put(key, json.getString(key));
				}
			} catch (JSONException e) {
				LogMgr.error(CLASSTAG, e);
			}
		}
		return dict;
	}
}
