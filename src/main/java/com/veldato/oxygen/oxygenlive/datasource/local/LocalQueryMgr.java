package com.veldato.oxygen.oxygenlive.datasource.local;

import android.database.Cursor;
import android.os.AsyncTask;

import com.veldato.oxygen.oxygenlive.Database.Database;
import com.veldato.oxygen.oxygenlive.controllers.blocks.ESMapController;
import com.veldato.oxygen.oxygenlive.datasource.DataSource;
import com.veldato.oxygen.oxygenlive.datasource.QueryDelegate;
import com.veldato.oxygen.oxygenlive.datasource.QueryFilter;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.Favorite;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

/**
 * Runs queries against the local database for one primary table. It keeps a stack of query states
 * and allows at most one background QueryTask at a time.
 */
public class LocalQueryMgr extends QueryMgr {

    // Class Constants
    private static final String CLASSTAG = LocalQueryMgr.class.getSimpleName();

    // Class Variables
    private LocalDataSource mDataSource;

    /**
     * This is the current state. Pushed states wait on the stack, and the saved state is a copy
     * kept without its results.
     */
    private LocalQueryState mQueryState;
    private Stack<LocalQueryState> mQueryStateStack;
    private LocalQueryState mSavedQueryState;

    /**
     * Maps rowid to location. It is built only when the primary table has both latitude and
     * longitude columns, and stays null otherwise.
     */
    private HashMap<Integer, QueryLatLong> mLatLongsByRowId;
    private LocalPrimaryTable mPrimaryTable;

    /**
     * This is non-null only while a background query runs. mQueryThreadQueryState is the state
     * object that task reads.
     */
    private QueryTask mQueryTask;
    private LocalQueryState mQueryThreadQueryState;

    /**
     * Holds the non-tag column names. Their order fixes the select list and the cursor column
     * order in getDataObjectWithRowId.
     */
    private ArrayList<String> mPrimaryColumnNames;

    /**
     * LocalQueryMgr constructor...
     *
     * @param dataSource
     * @param localPrimaryTable
     */
    public LocalQueryMgr(LocalDataSource dataSource, LocalPrimaryTable localPrimaryTable) {

        // Retain our datasource and primary table
        this.mDataSource = dataSource;
        this.mPrimaryTable = localPrimaryTable;

        // Initialize our query state and query state stack
        this.mQueryState = new LocalQueryState();
        this.mQueryStateStack = new Stack<LocalQueryState>();

        // Load table information
        this.loadTableInfo();
    }

    public String getDatabaseName() {
        return this.mDataSource.getName();
    }

    @Override
    public void pushQueryState() {

        // If we are in the middle of updating switch it to update cancelled.
        if (this.mQueryState.getStatus() == QueryStateStatus.UPDATING) {
            // The running task checks this status every 100 rows and stops. Its results are then
            // discarded because the state is no longer UPDATING.
            this.mQueryState.setStatus(QueryStateStatus.UPDATE_CANCELLED);
        }

        // Retain our query state then create a new one
        this.mQueryStateStack.add(this.mQueryState);
        // The pushed state stays untouched on the stack, and work continues on a copy of it.
        this.mQueryState = new LocalQueryState(this.mQueryState);
    }

    @Override
    public void popQueryState() {
        // An empty stack leaves the current state unchanged.
        if (this.mQueryStateStack.size() == 0) {
            if (LogMgr.isLoggable(4)) {
                LogMgr.info(CLASSTAG, "tried to pop empty query stack");
            }
            return;
        }

        // If we are in the middle of updating switch it to update cancelled.
        if (this.mQueryState.getStatus() == QueryStateStatus.UPDATING) {
            this.mQueryState.setStatus(QueryStateStatus.UPDATE_CANCELLED);
        }

        // Set our query state to the top most item on the stack.
        this.mQueryState = this.mQueryStateStack.pop();

        // If we have a cancelled query and no running thread restart our query
        if (this.mQueryState.getStatus() == QueryStateStatus.UPDATE_CANCELLED
                && this.mQueryTask == null) {
            // A state cancelled by an earlier push is re-run here, but only when no task is
            // running.
            this.startQueryThread();
        }
    }

    @Override
    public void clearQueryStateStack() {
        this.mQueryStateStack.clear();
    }

    public void saveQueryState() {
        this.mSavedQueryState = new LocalQueryState(this.mQueryState);
        // Without results, a later restore and addDelegate run a fresh query instead of handing
        // back stale rows.
        this.mSavedQueryState.setQueryResults(null);
    }

    public void restoreQueryState() {
        if (this.mSavedQueryState == null) {
            if (LogMgr.isLoggable(4)) {
                LogMgr.info(CLASSTAG, "tried to restore non-existent query params");
            }
            return;
        }

        // Restores a copy, so the saved state can be restored more than once.
        this.mQueryState = new LocalQueryState(this.mSavedQueryState);
    }

    @Override
    public QueryResults addDelegate(QueryDelegate delegate) {

        // Make sure we do not add the delegate multiple times
        this.removeDelegate(delegate);

        // Set our delegate into the query state
        this.mQueryState.addDelegate(delegate);

        // Returns null when a query has to run. The delegate then gets the rows through
        // didFinishUpdateWithResults.
        QueryResults queryResults = null;

        // If we have current query results then use them
        if (this.mQueryState.getQueryResults() != null
                && this.mQueryState.getStatus() == QueryStateStatus.READY) {

            // Notify the caller directly when using cached results
            queryResults = this.mQueryState.getQueryResults();

            // Start a new thread that executes the query against the database
        } else {

            // Get query results on the query thread and update the current query when complete
            if (this.mQueryTask == null) {
                // If a task is already running, no second one starts. The delegate is notified
                // when that task finishes for this state.
                this.startQueryThread();
            }
        }

        return queryResults;
    }

    @Override
    public void removeDelegate(QueryDelegate delegate) {
        this.mQueryState.removeDelegate(delegate);
    }

    @Override
    public QueryResults getCurrentQueryResults() {
        return this.mQueryState.getQueryResults();
    }

    @Override
    public void clearQueryFilters() {
        this.mQueryState.clearQueryFilters();
    }

    /**
     * Reset the query filters.
     */
    public void reset() {
        this.mQueryState.clearQueryFilters();
    }

    @Override
    public void clearQueryFiltersForPath(DataSourcePath path) {

        // If the path references our primary table remove all primary filters that reference the
        // primary table else remove all secondaries referencing the path table
        if (path.getTable().equals(this.mPrimaryTable.getName())) {
            // The table name is compared case-sensitively here, but case-insensitively in
            // addQueryFilterWithPath.
            this.mQueryState.clearPrimaryQueryFiltersForPath(path);
        } else {
            this.mQueryState.clearSecondaryQueryFiltersForPath(path);
        }
    }

    @Override
    public QueryFilter addQueryFilterWithPath(DataSourcePath field, String criteria) {

        // Get the datasource path provided by the caller
        DataSourcePath path = field;

        // Build a new query filter with the path and criteria
        QueryFilter queryFilter = new QueryFilter(path, criteria);

        // If the path references the favorites column set the favorite filter.
        if (field.getColumn().equals("_favorite")) {
            // "_favorite" is not a real column. Only the presence of this filter matters, and its
            // criteria never reaches the SQL.
            this.mQueryState.setFavoritesFilter(queryFilter);

            // If the query filter references our primary table add the filter to our primary table
            // filter collection else add the filter to the secondary filter collection.
        } else if (this.mPrimaryTable.getName().equalsIgnoreCase(field.getTable())) {
            this.mQueryState.addPrimaryQueryFilter(queryFilter);
        } else {
            this.mQueryState.addSecondaryQueryFilter(queryFilter);
        }

        return queryFilter;
    }

    public void removeQueryFilter(QueryFilter qf) {
        this.mQueryState.removeQueryFilter(qf);
    }

    @Override
    public String getCriteriaForQueryFilterPath(DataSourcePath field) {
        return this.mQueryState.getCriteriaForQueryFilterPath(field);
    }

    @Override
    public boolean hasMoreResults() {
        // All matching rowids are loaded in one pass, so there is never a further page.
        return false;
    }

    @Override
    public void fetchMoreResults() {

    }

    public String addMatchFilter(String filter) {

        this.mQueryState.addMatchFilter(filter);

        return filter;
    }

    public void removeMatchFilter(String matchfilter) {

        this.mQueryState.removeMatchFilter(matchfilter);
    }

    public void setFavoritesFilter(boolean flag) {

        QueryFilter favoritesFilter = null;

        // Set our query filter if flag indicates we are filtering on favorites
        if (flag) {
            DataSourcePath path = new DataSourcePath(this.mDataSource.getName(),
                    this.mPrimaryTable.getName(), "_favorite");
            // Criteria is null because only the filter's presence is used. Passing false stores
            // null, which clears the filter.
            favoritesFilter = new QueryFilter(path, null);
        }

        // Set the favorites filter
        this.mQueryState.setFavoritesFilter(favoritesFilter);
    }

    public void setSortField(DataSourcePath field, boolean descending) {
        this.mQueryState.setSortField(field, descending);
    }

    public void removeSortField() {
        this.mQueryState.removeSortField();
    }

    public DataSourcePath getSortField() {
        return this.mQueryState.getSortField();
    }

    public boolean isSortDescending() {
        return this.mQueryState.isSortDescending();
    }

    public void setGroupField(DataSourcePath field) {
        this.mQueryState.setGroupField(field);
    }

    public QueryStateStatus getQueryStateStatus() {
        return this.mQueryState.getStatus();
    }

    public ArrayList<String> getCategoriesWithPath(DataSourcePath path) {

        String query = this.getCategoryQueryWithPath(path);

        ArrayList<String> categories = new ArrayList<String>();
        // A null cursor gives an empty list.
        Cursor cursor = this.mDataSource.getDatabase().executeQuery(query);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categories.add(cursor.getString(0));
            }
            cursor.close();
        }

        return categories;
    }

    public QueryLatLong getQueryLatLong(int rowid) {
        return this.mLatLongsByRowId.get(rowid);
    }

    public Object getGeoPoint(int rowid) {

        // Get our query results lat long...
        QueryLatLong queryLatLong = this.mLatLongsByRowId.get(rowid);

        // Setup lat and long to 0
        int lat = 0;
        // A rowid with no location yields a point at 0,0.
        int lng = 0;

        // If we have a lat long convert it to micro degrees
        if (queryLatLong != null) {
            lat = Util.getMicroDegree(queryLatLong.getLat());
            lng = Util.getMicroDegree(queryLatLong.getLong());
        }

        return ESMapController.getGeopoint(lat, lng);
    }

    @Override
    public String getPuk() {
        return this.mPrimaryTable.getPuk();
    }

    public LocalDataObject getDataObjectWithRowId(Integer rowid) {

        // Build a query to return a LocalDataObject with the provided rowid
        StringBuilder query = new StringBuilder("Select ");

        // Add all the columns of our primary table to the query
        int columnLength = this.mPrimaryColumnNames.size();
        // Builds a comma-separated list, e.g. "Select name,city from stores where rowid = 7".
        for (int i = 0; i < columnLength; i++) {
            if (i != 0)
                query.append(',');
            query.append(this.mPrimaryColumnNames.get(i));
        }

        query.append(" from ").append(this.mPrimaryTable.getName()).append(" where rowid = ")
                .append(rowid);

        // Execute the query against the database
        Cursor cursor = this.mDataSource.getDatabase().executeQuery(query.toString());

        // If the query did not produce a cursor object return a null data object
        if (cursor == null) {
            return null;
        }

        // If we cannot get to the first result return a null data object
        if (!cursor.moveToNext()) {
            cursor.close();
            return null;
        }

        // Loop through the columns and set property values for each item
        LocalDataObject dataObject = new LocalDataObject();
        // Column index matches the name index because the select list was built in the same order.
        // Every value is read as a string.
        for (int i = 0, index = 0; i < columnLength; i++) {
            String propertyName = this.mPrimaryColumnNames.get(i);
            dataObject.setObject(propertyName, cursor.getString(index++));
        }
        cursor.close();

        // Return the data object we created
        return dataObject;
    }

    @Override
    public DataSource getDatasource() {
        return this.mDataSource;
    }

    public String getDescription() {
        return " query primaryTable=" + this.mPrimaryTable.getName() + " puk="
                + this.mPrimaryTable.getPuk();
    }

    //
    // Private Implementation
    //

    /**
     * Set our query state to updating and initiate a background thread to get query results.
     */
    private void startQueryThread() {

        // Notify all delegates that we have started to execute a query
        for (QueryDelegate delegate : this.mQueryState.getQueryDelegates()) {
            // Delegates hear about the update before the background task starts.
            delegate.queryMgrDidBeginUpdate(this);
        }

        // Flip the query state to updating
        this.mQueryThreadQueryState = this.mQueryState;
        // The task shares this state object rather than a copy. Status changes made by push and
        // pop on the main thread are seen by the running query.
        this.mQueryThreadQueryState.setStatus(QueryStateStatus.UPDATING);

        // Start our query execution on the background thread
        this.mQueryTask = new QueryTask();
        // doInBackground runs off the main thread. onPostExecute delivers the results back on the
        // main thread.
        this.mQueryTask.execute(this);
    }

    private QueryResults executeQuery() {

        LocalQueryState queryState = this.mQueryThreadQueryState;
        ArrayList<Integer> rowIds = new ArrayList<Integer>();
        Date start = Calendar.getInstance().getTime();
        String query = this.queryForQueryState(queryState);
        QueryResults queryResults = null;

        Database db = this.mDataSource.getDatabase();
        // A missing database yields empty results rather than null, so delegates are still told
        // the update finished.
        if (db == null) {
            LogMgr.error(CLASSTAG,
                    "Database Empty For executeQuery: " + this.mDataSource.getDataSourceID());
            queryResults = new LocalQueryResults(this, rowIds);
            return queryResults;
        }
        Cursor cursor = db.executeQuery(query);

        // Distance Query
        if (queryState.getSortField() != null
                && queryState.getSortField().getColumn().equals("_distance")) {
            ArrayList<QueryLatLong> latLongs = new ArrayList<QueryLatLong>();
            if (cursor != null) {
                for (int i = 0; cursor.moveToNext(); i++) {
                    QueryLatLong latLong = this.mLatLongsByRowId.get(cursor.getInt(0));
                    if (latLong != null) {
                        latLongs.add(latLong);
                    }

                    // Every 100 rows check whether the query was cancelled
                    if (i % 100 == 0 && queryState.getStatus() != QueryStateStatus.UPDATING) {
                        break;
                    }
                }
                cursor.close();
            }

            // Sort our data per distance
            if (queryState.getStatus() == QueryStateStatus.UPDATING) {
                rowIds = this.getRowIdsBySortingLatLongs(this.mLatLongsByRowId, latLongs,
                        queryState.isSortDescending());
            }

        } else {

            // Normal query
            if (cursor != null) {
                for (int i = 0; cursor.moveToNext(); i++) {
                    rowIds.add(cursor.getInt(0));

                    // Every 100 rows check whether the query was cancelled
                    if (i % 100 == 0 && queryState.getStatus() != QueryStateStatus.UPDATING) {
                        break;
                    }
                }
                cursor.close();
            }
        }

        if (LogMgr.isLoggable(4)) {
            long elapsedTimeMillis = System.currentTimeMillis() - start.getTime();
            LogMgr.info(CLASSTAG, elapsedTimeMillis + " ms for " + query);
        }

        // Allocate the return query results
        if (queryState.getStatus() == QueryStateStatus.UPDATING) {
            queryResults = new LocalQueryResults(this, rowIds);
        }

        return queryResults;
    }

    private void queryExecutedWithResults(LocalQueryResults queryResults) {

        // Retain the results if appropriate
        if (this.mQueryState != null && this.mQueryThreadQueryState != null
                && this.mQueryState.equals(this.mQueryThreadQueryState)
                && this.mQueryState.getStatus() == QueryStateStatus.UPDATING) {

            // Update our current query state...
            this.mQueryState.setQueryResults(queryResults);
            this.mQueryState.setStatus(QueryStateStatus.READY);

            // Notify all delegates that we have executed the query
            for (QueryDelegate delegate : this.mQueryState.getQueryDelegates()) {
                delegate.didFinishUpdateWithResults(this, this.mQueryState.getQueryResults());
            }
        }

        // Reset our query task and query thread query state
        this.mQueryTask = null;
        this.mQueryThreadQueryState = null;

        // If the query state is dirty or was cancelled re-execute the query
        if (this.mQueryState.getStatus() == QueryStateStatus.DIRTY
                || this.mQueryState.getStatus() == QueryStateStatus.UPDATE_CANCELLED) {
            this.startQueryThread();
        }
    }

    private void loadTableInfo() {

        Database db = this.mDataSource.getDatabase();

        // With no database, the column list and location map both stay null.
        if (db == null) {
            LogMgr.warn(CLASSTAG,
                    "Database is null for database: " + this.mDataSource.getDataSourceID());
            return;
        }

        // Create a string array list that contains all the field names for our main table.
        // This is used in getDataObjectWithRowId.
        this.mPrimaryColumnNames = new ArrayList<String>();
        for (LocalField field : this.mPrimaryTable.getFields()) {

            // Bypass tag fields.
            if (field.isTag()) {
                continue;
            }

            this.mPrimaryColumnNames.add(field.getName());
        }

        // Load our lat long information for the query
        if (this.mPrimaryColumnNames.contains("latitude")
                && this.mPrimaryColumnNames.contains("longitude")) {

            // Load the data for our latlong map
            this.mLatLongsByRowId = new HashMap<Integer, QueryLatLong>();

            String query = "Select rowid, latitude, longitude from " + this.mPrimaryTable.getName();
            Cursor cursor = db.executeQuery(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    QueryLatLong latLong = new QueryLatLong();
                    latLong.setRowId(cursor.getInt(0));
                    latLong.setLatitude(cursor.getFloat(1));
                    latLong.setLongitude(cursor.getFloat(2));
                    // -1 marks a distance that has not been computed yet.
                    latLong.setDistance(-1.0f);

                    this.mLatLongsByRowId.put(latLong.getRowId(), latLong);
                }
                cursor.close();
            }
        }
    }

    /**
     * Builds SQL selecting distinct primary rowids. For example, table stores with filter city "=
     * 'X'" gives "Select distinct stores.rowid from stores where (stores.city = 'X')".
     */
    private String queryForQueryState(LocalQueryState queryState) {
        StringBuilder query = new StringBuilder();
        boolean isFirstItem;
        int whereIndex;

        // Start building our query with distinct main table's rowid
        query.append("Select distinct ").append(this.mPrimaryTable.getName()).append(".rowid");
        query.append(" from ").append(this.mPrimaryTable.getName());

        // Add all join tables to the query
        if (queryState.getSecondaryQueryFilters().size() > 0) {
            for (QueryFilter qf : queryState.getSecondaryQueryFilters()) {
                // A join table is named primary_secondary, e.g. stores_tags, and is listed once
                // for each secondary filter.
                query.append(", ").append(this.mPrimaryTable.getName()).append("_")
                        .append(qf.getPath().getTable());
            }
        }

        // Add match table to the query
        if (queryState.getMatchFilters().size() != 0) {
            // The full-text table is named "_" plus the primary table name and is joined on docid.
            query.append(", _").append(this.mPrimaryTable.getName());
        }

        // Initialize our where clause
        query.append(" where");
        // whereIndex points just past " where". Every filter below starts with " and", which is
        // trimmed at the end.
        whereIndex = query.length();

        // Add all main table filters to the query
        if (queryState.getPrimaryQueryFilters().size() > 0) {
            for (QueryFilter qf : queryState.getPrimaryQueryFilters()) {
                // Criteria is appended verbatim as a SQL fragment, so it must include its
                // operator, e.g. "= 'X'".
                query.append(" and (").append(this.mPrimaryTable.getName()).append(".")
                        .append(qf.getPath().getColumn()).append(" ").append(qf.getCriteria())
                        .append(")");
            }
        }

        // Add all join table filters to the query
        if (queryState.getSecondaryQueryFilters().size() > 0) {
            for (QueryFilter qf : queryState.getSecondaryQueryFilters()) {
                String table = qf.getPath().getTable();

                // The join table links rows through <primary>_id and <secondary>_id. The second
                // clause keeps rows whose secondary row matches the criteria.
                query.append(" and ").append(this.mPrimaryTable.getName()).append("_").append(table)
                        .append(".").append(this.mPrimaryTable.getName()).append("_id = ")
                        .append(this.mPrimaryTable.getName()).append(".rowid");

                query.append(" and ").append(this.mPrimaryTable.getName()).append("_").append(table)
                        .append(".").append(table).append("_id").append(" in (Select rowid from ")
                        .append(table).append(" where ").append(qf.getPath().getColumn())
                        .append(" ").append(qf.getCriteria()).append(")");
            }
        }

        // Add match filters
        if (queryState.getMatchFilters().size() != 0) {
            for (String match : queryState.getMatchFilters()) {
                query.append(" and _").append(this.mPrimaryTable.getName())
                        .append(".content match '").append(Util.sqlEncode(match)).append("'");
                query.append(" and _").append(this.mPrimaryTable.getName()).append(".docid = ")
                        .append(this.mPrimaryTable.getName()).append(".rowid");
            }
        }

        // Add favorites filter
        if (queryState.getFavoritesFilter() != null) {
            DataSourcePath path = new DataSourcePath(this.mDataSource.getName(),
                    this.mPrimaryTable.getName(), null);
            Favorite favorite = new Favorite(path, null, null);

            // Limits rows to stored favorites by puk. With no favorites the list is empty, and
            // SQLite then matches no rows.
            query.append(" and ").append(this.mPrimaryTable.getName()).append(".")
                    .append(this.mPrimaryTable.getPuk()).append(" in (");
            isFirstItem = true;
            ArrayList<LocalDataObject> favorites = favorite.queryByExample();
            // queryByExample returns LocalDataObject items, which are treated as Favorite here.
            for (Favorite fav : (ArrayList<Favorite>) (ArrayList) favorites) {
                if (isFirstItem) {
                    isFirstItem = false;
                } else {
                    query.append(",");
                }
                query.append("'" + Util.sqlEncode(fav.getPuk()) + "'");
            }
            query.append(")");
        }

        // Remove the where keyword if no filters reference the primary or join tables otherwise
        // remove the first four characters after the where
        if (query.length() == whereIndex) {
            query.delete(whereIndex - 6, whereIndex);
        } else {
            query.delete(whereIndex, whereIndex + 4);
        }

        // Add group field to the query
        if ((queryState.getGroupField() != null)
                && (queryState.getGroupField().getColumn().length() > 0)) {
            query.append(" Group By ").append(this.mPrimaryTable.getName()).append(".")
                    .append(queryState.getGroupField().getColumn());

            // If there is no group by and we have a favorite filter group by puk
        } else if (queryState.getFavoritesFilter() != null) {
            query.append(" Group By ").append(this.mPrimaryTable.getName()).append(".")
                    .append(this.mPrimaryTable.getPuk());
        }

        // Add the sort field to the query
        if (queryState.getSortField() != null
                && queryState.getSortField().getColumn().length() > 0
                && this.mPrimaryTable.getName().equalsIgnoreCase(
                queryState.getSortField().getTable())
                && !queryState.getSortField().getColumn().equals("_distance")) {

            if (queryState.getSortField().getColumn().equals("_random")) {
                query.append(" order by random()");

            } else {
                query.append(" order by ").append(this.mPrimaryTable.getName()).append(".")
                        .append(queryState.getSortField().getColumn()).append(" ")
                        .append(queryState.isSortDescending() ? "desc" : "asc");
            }
        }

        return query.toString();
    }

    private String getCategoryQueryWithPath(DataSourcePath path) {

        StringBuilder query = new StringBuilder();

        query.append("Select distinct ").append(path.getColumn()).append(" from ")
                .append(path.getTable());

        // NULL values are excluded only for primary table columns.
        if (path.getTable().equals(this.mPrimaryTable.getName())) {
            query.append(" where ").append(path.getColumn()).append(" not null");
        }

        query.append(" order by ").append(path.getColumn());

        return query.toString();
    }

    /**
     * Runs executeQuery off the main thread and hands the result back to the manager on the main
     * thread.
     */
    final class QueryTask extends AsyncTask<LocalQueryMgr, Void, LocalQueryResults> {

        // Class Variables
        private LocalQueryMgr localQueryMgr;

        QueryTask() {
            super();
        }

        @Override
        protected LocalQueryResults doInBackground(LocalQueryMgr... params) {
            // params[0] is the manager passed to execute in startQueryThread.
            this.localQueryMgr = params[0];
            return (LocalQueryResults) this.localQueryMgr.executeQuery();
        }

        @Override
        protected void onPostExecute(LocalQueryResults result) {
            this.localQueryMgr.queryExecutedWithResults(result);
            // Dropping the reference lets the finished task no longer hold the manager.
            this.localQueryMgr = null;
        }
    }

}
