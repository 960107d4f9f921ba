/*
 * Fetches query results for a remote data source over HTTP and hands them to registered delegates,
 * keeping a stack of query states so a caller can push a fresh state and later pop back to the
 * previous one. Each state holds filters, delegates, results and a status. When addDelegate finds
 * results missing or stale, or fetchMoreResults is called, a URL is built from the source's base
 * URL, the filters and a set offset. A QueryTask then fetches it and parses the response into a
 * RemoteQueryXmlDocument. The result returns through queryExecutedWithDocument, which applies it
 * only if the state that issued the request is still current; otherwise it is dropped and a dirty
 * current state is fetched again. mQueryTask and mQueryRequestQueryState mark the single request
 * in flight and are cleared whenever the stack changes.
 */
package com.veldato.oxygen.oxygenlive.datasource.remote;

import android.os.AsyncTask;

import com.veldato.oxygen.oxygenlive.datasource.DataSource;
import com.veldato.oxygen.oxygenlive.datasource.QueryDelegate;
import com.veldato.oxygen.oxygenlive.datasource.QueryFilter;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Template;
import com.veldato.oxygen.oxygenlive.util.URLRequest;
import com.veldato.oxygen.oxygenlive.util.URLRequestDelegate;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Manages the queries for a remote datasource.
 */
public class RemoteQueryMgr extends QueryMgr {

    //String constants
    private static final String CLASSTAG = RemoteQueryMgr.class.getSimpleName();
    /**
     * A filter column wrapped in these markers, such as [[city]], is a placeholder in the data
     * source URL that getUrlForQueryStateStatus replaces with the filter's criteria.
     */
    private static final String LEFT_BRACKET = "[[";
    private static final String RIGHT_BRACKET = "]]";

    /**
     * Supplies the base URL, offset type and start index, refresh interval and JSON flag used to
     * build and parse each request.
     */
    private RemoteDataSource mDataSource;

    // Current query state parameters
    private RemoteQueryState mQueryState;
    /**
     * Pushed states keep their cancelled status on the stack, so popQueryState can tell whether a
     * fetch must be restarted.
     */
    private Stack<RemoteQueryState> mQueryStateStack;

    //Current query request for query state
    private RemoteQueryState mQueryRequestQueryState;

    //Current fetch task
    private QueryTask mQueryTask;

    //Primary table
    private RemotePrimaryTable mPrimaryTable;

    /**
     * The first state is DIRTY with no filters or results, so the first delegate added always
     * triggers a fetch.
     */
    public RemoteQueryMgr(RemoteDataSource dataSource, RemotePrimaryTable primaryTable) {
        this.mDataSource = dataSource;
        this.mPrimaryTable = primaryTable;
        mQueryState = new RemoteQueryState();
        mQueryStateStack = new Stack<RemoteQueryState>();
    }

    /**
     * Add query delegate.
     */
    @Override
    public QueryResults addDelegate(QueryDelegate delegate) {
        // Remove object if it's already present.
        removeDelegate(delegate);

        // Delegates are keyed by id, so removing first and then adding leaves exactly one entry
        // for that id.
        mQueryState.addDelegate(delegate);
        QueryResults results = null;
        // Results count as needed when there are none, the state is not READY, or they are older
        // than the refresh interval. In that case the method returns null and the delegate waits
        // for callbacks; otherwise the cached results are returned at once.
        if (needsQueryResults()) {
            // If a task is already running, this delegate gets no begin callback but is still
            // notified on completion, because completion iterates the delegates held at that
            // moment.
            if (mQueryTask == null)
                startQueryUpdateThread();
        } else {
            results = mQueryState.getQueryResults();
        }
        return results;
    }

    /**
     * Remove query delegate.
     */
    @Override
    public void removeDelegate(QueryDelegate delegate) {
        mQueryState.removeDelegate(delegate);
    }


    /**
     * Get current query results.
     */
    @Override
    public QueryResults getCurrentQueryResults() {
        return mQueryState.getQueryResults();
    }

    /**
     * Push query state.
     */
    @Override
    public void pushQueryState() {
        //Cancel update/append request
        if (mQueryState.getStatus() == QueryStateStatus.UPDATING)
            mQueryState.setStatus(QueryStateStatus.UPDATE_CANCELLED);
        else if (mQueryState.getStatus() == QueryStateStatus.APPENDING)
            mQueryState.setStatus(QueryStateStatus.APPENDING_CANCELLED);


        // The old state goes onto the stack with its cancelled status intact.
        mQueryStateStack.add(mQueryState);
        RemoteQueryState oldQueryState = mQueryState;
        // The copy shares the results object, copies the filter list and starts with no delegates.
        mQueryState = new RemoteQueryState(mQueryState);

        // Carry over queries that are no longer active
        if (oldQueryState.getStatus() == QueryStateStatus.UPDATE_CANCELLED)
            mQueryState.setStatus(QueryStateStatus.DIRTY);
        else if (oldQueryState.getStatus() == QueryStateStatus.APPENDING_CANCELLED)
            mQueryState.setStatus(QueryStateStatus.READY);

        //Cancel current tasks
        mQueryTask = null;
        // Nulling these makes any response to the pushed state fail the match in
        // queryExecutedWithDocument, so it is not applied to the new state.
        mQueryRequestQueryState = null;

    }

    /**
     * Pop query state.
     */
    @Override
    public void popQueryState() {
        // check to make sure we aren't popping with no stack
        if (mQueryStateStack.size() == 0) {
            // Popping with an empty stack leaves the current state and any running task untouched.
            if (LogMgr.isLoggable(4))
                LogMgr.info(CLASSTAG, "tried to pop empty query stack");
            return;
        }

        //Check current fetch request
        if (mQueryState.getStatus() == QueryStateStatus.UPDATING)
            mQueryState.setStatus(QueryStateStatus.UPDATE_CANCELLED);
        // The current state is about to be discarded along with its delegates, so any fetch it
        // started is marked cancelled.
        if (mQueryState.getStatus() == QueryStateStatus.APPENDING)
            mQueryState.setStatus(QueryStateStatus.APPENDING_CANCELLED);

        // Any response still in flight will now be ignored, because the requesting state has been
        // cleared.
        mQueryState = mQueryStateStack.pop();
        mQueryTask = null;
        mQueryRequestQueryState = null;

        //Restart task if one has been cancelled.
        if (mQueryState.getStatus() == QueryStateStatus.UPDATE_CANCELLED)
            startQueryUpdateThread();
        // An interrupted update is reissued in full, while an interrupted append is reissued for
        // the next page. For example, if a push happened while page 2 was loading, popping
        // requests page 2 again, with an offset based on the results already held.
        if (mQueryState.getStatus() == QueryStateStatus.APPENDING_CANCELLED)
            startQueryAppendThread();
    }

    /**
     * Clear query state.
     */
    @Override
    public void clearQueryStateStack() {
        // Only the saved states are dropped; the current state remains in place, and any response
        // still in flight will be ignored.
        mQueryStateStack.clear();
        mQueryTask = null;
        mQueryRequestQueryState = null;
    }

    /**
     * Clear query filters.
     */
    @Override
    public void clearQueryFilters() {
        mQueryState.clearQueryFilters();
    }

    /**
     * Clear query filters for path.
     */
    @Override
    public void clearQueryFiltersForPath(DataSourcePath path) {
        mQueryState.clearQueryFiltersForPath(path);
    }


    /**
     * Add query filter for path.
     */
    @Override
    public QueryFilter addQueryFilterWithPath(DataSourcePath path, String criteria) {
        // The state is marked DIRTY and its offset reset, but no fetch starts here; the next
        // addDelegate starts it.
        QueryFilter queryFilter = new QueryFilter(path, criteria);
        mQueryState.addQueryFilter(queryFilter);
        return queryFilter;
    }

    /**
     * Get criteria for query filter path.
     */
    @Override
    public String getCriteriaForQueryFilterPath(DataSourcePath path) {
        return mQueryState.getCriteriaForQueryFilterPath(path);
    }

    /**
     * Get puk for primary table.
     */
    @Override
    public String getPuk() {
        return mPrimaryTable.getPuk();
    }

    /**
     * Returns boolean indicating if more results are available for query.
     */
    @Override
    public boolean hasMoreResults() {
        // Only paging sources, those whose offset type is not None, can have more results. The
        // check looks at the last fetched document: zero rows means no more, and a total of 0 (no
        // count path) means assume more. Otherwise the rows held across all documents are compared
        // with the total; for example, pages of 20 and 20 with a total of 55 give 40 < 55, which
        // is true.
        boolean hasMore = false;
        // Checking what type of offests we have
        if (mDataSource.getSetOffsetType() != RemoteDataSource.SetOffsetType.None) {

            // Check that we have results already
            if (mQueryState.getQueryResults() != null) {
                // The cast holds because queryUpdatedWithDocument only ever stores
                // RemoteQueryResults.
                ArrayList<RemoteQueryXmlDocument> documents = ((RemoteQueryResults) mQueryState.getQueryResults()).getDocuments();
                RemoteQueryXmlDocument lastDocument = null;
                if (documents.size() > 0)
                    lastDocument = documents.get(documents.size() - 1);
                if (lastDocument != null && lastDocument.getCount() != 0)
                    if (lastDocument.getTotalCount() == 0)
                        hasMore = true;
                    else
                        hasMore = mQueryState.getQueryResults().getCount() < lastDocument.getTotalCount();
            }
        }
        return hasMore;
    }

    /**
     * Fetch more query results.
     */
    @Override
    public void fetchMoreResults() {
        // Only one request runs at a time, so this call is ignored while any task is in flight.
        if (hasMoreResults() && mQueryTask == null)
            startQueryAppendThread();
    }

    public RemoteQueryState getQueryRequestQueryState() {
        return mQueryRequestQueryState;
    }

    public String getDescription() {
        return (" query primaryTable=" + mPrimaryTable.getName() + " puk=" + mPrimaryTable.getPuk());
    }

    public RemotePrimaryTable getPrimaryTable() {
        return mPrimaryTable;
    }

    @Override
    public DataSource getDatasource() {
        return mDataSource;
    }

    public QueryStateStatus getQueryStateStatus() {
        return mQueryState.getStatus();
    }

    // Query Task

    /**
     * Start the actual thread.
     */
    private void startQueryUpdateThread() {
        // The URL is built from the filters as they are now, before the status changes to
        // UPDATING.
        String urlString = getUrlForQueryStateStatus(QueryStateStatus.UPDATING);
        if (LogMgr.isLoggable(4))
            LogMgr.info(CLASSTAG, "requesting " + urlString);
        for (QueryDelegate queryDelegate : mQueryState.getQueryDelegates()) {
            queryDelegate.queryMgrDidBeginUpdate(this);
        }

        // This is the same object as mQueryState, not a copy; the identity is what
        // queryExecutedWithDocument later matches against.
        mQueryRequestQueryState = mQueryState;
        mQueryRequestQueryState.setStatus(QueryStateStatus.UPDATING);
        mQueryTask = new QueryTask(this);
        mQueryTask.execute(new String[]{urlString});
    }

    private void startQueryAppendThread() {

        // The append offset is computed from results already held, which hasMoreResults requires
        // to be non-null before fetchMoreResults reaches here.
        String urlString = getUrlForQueryStateStatus(QueryStateStatus.APPENDING);
        if (LogMgr.isLoggable(4))
            LogMgr.info(CLASSTAG, "Requesting url: " + urlString);

        for (QueryDelegate delegate : mQueryState.getQueryDelegates()) {
            delegate.queryMgrDidBeginAppend(this);
        }

        mQueryRequestQueryState = mQueryState;
        mQueryRequestQueryState.setStatus(QueryStateStatus.APPENDING);
        mQueryTask = new QueryTask(this);
        mQueryTask.execute(new String[]{urlString});
    }

    /**
     * On success, the results are replaced by a new RemoteQueryResults holding only this document,
     * and the fetch time is recorded for the refresh check. A null document sets DIRTY instead, so
     * the next addDelegate fetches again; delegates receive a null error.
     */
    private void queryUpdatedWithDocument(RemoteQueryXmlDocument document) {

        if (document != null) {
            RemoteQueryResults queryResults = new RemoteQueryResults(mPrimaryTable, document);
            mQueryState.setQueryResults(queryResults);
            mQueryState.setQueryResultsTime(System.currentTimeMillis());
            mQueryState.setStatus(QueryStateStatus.READY);

            for (QueryDelegate delegate : mQueryState.getQueryDelegates()) {
                delegate.didFinishUpdateWithResults(this, queryResults);
            }

        } else {
            mQueryState.setStatus(QueryStateStatus.DIRTY);

            for (QueryDelegate delegate : mQueryState.getQueryDelegates()) {
                delegate.didFailUpdateWithError(this, null);
            }
        }
    }

    /**
     * A successful append adds the document to the existing list in place, so counts and row
     * lookups now span it. A failed append still sets READY, keeping earlier pages usable and
     * allowing another try through fetchMoreResults.
     */
    private void queryAppendedWithDocument(RemoteQueryXmlDocument document) {

        if (document != null) {
            ((RemoteQueryResults) mQueryState.getQueryResults()).getDocuments().add(document);
            mQueryState.setQueryResultsTime(System.currentTimeMillis());
            mQueryState.setStatus(QueryStateStatus.READY);

            for (QueryDelegate delegate : mQueryState.getQueryDelegates()) {
                delegate.didFinishAppendWithResults(this, mQueryState.getQueryResults());
            }

        } else {
            mQueryState.setStatus(QueryStateStatus.READY);

            for (QueryDelegate delegate : mQueryState.getQueryDelegates()) {
                delegate.didFailAppendWithError(this, null);
            }
        }
    }

    private void queryExecutedWithDocument(RemoteQueryXmlDocument document) {
        // RemoteQueryState does not override equals, so this is an identity check against the
        // state that issued the request.
        if (mQueryState.equals(mQueryRequestQueryState)) {

            // After an update sets READY, the append check below no longer matches, so at most one
            // handler runs.
            if (mQueryState.getStatus() == QueryStateStatus.UPDATING)
                queryUpdatedWithDocument(document);

            if (mQueryState.getStatus() == QueryStateStatus.APPENDING)
                queryAppendedWithDocument(document);

            mQueryTask = null;
            mQueryRequestQueryState = null;
        } else {
            // The response belongs to a state that is no longer current and is discarded.
            mQueryTask = null;
            mQueryRequestQueryState = null;

            // Current query is dirty, restart update
            if (mQueryState.getStatus() == QueryStateStatus.DIRTY)
                startQueryUpdateThread();
        }
    }

    private String getUrlForQueryStateStatus(QueryStateStatus status) {
        StringBuilder url = new StringBuilder(mDataSource.getUrl());

        // Checking if we have querie filters that are replacing parameters in url
        if (mQueryState.getQueryFilters().size() > 0) {
            String queryIndicator;
            if (url.indexOf("?") == -1) {
                queryIndicator = "?";
            } else {
                queryIndicator = "&";
            }
            for (QueryFilter queryFilter : mQueryState.getQueryFilters()) {
                String param = LEFT_BRACKET + queryFilter.getPath().getColumn() + RIGHT_BRACKET;
                if (url.indexOf(param) != -1) {
                    url = new StringBuilder(url.toString().replace(param, queryFilter.getCriteria().replace(" ", "%20")));
                } else {
                    url.append(queryIndicator + queryFilter.getPath().getColumn() + "=" + URLEncoder.encode(queryFilter.getCriteria()));
                    // After the first appended parameter, every later one must use &.
                    queryIndicator = "&";
                }
            }
        }

        String urlString = url.toString();

        // If we have a setOffset that needs to be set instead of using a tag we calculate the offset and set it
        if (mDataSource.getSetOffsetType() != RemoteDataSource.SetOffsetType.None) {
            // An update always uses the start index. An append adds rows held for Item offsets, or
            // documents held otherwise. For example, with a start index of 1, an Item source
            // holding 40 rows gets 41, and a page source holding 2 documents gets 3.
            int setOffset = mDataSource.getSetStartIndex();

            if (status == QueryStateStatus.APPENDING) {
                if (mDataSource.getSetOffsetType() == RemoteDataSource.SetOffsetType.Item) {
                    setOffset += mQueryState.getQueryResults().getCount();
                } else {
                    setOffset += ((RemoteQueryResults) mQueryState.getQueryResults()).getDocuments().size();
                }
            }
            urlString = urlString.replace("[[setIndex]]", new Integer(setOffset).toString());
        }

        urlString = Template.expand(urlString);

        // Collapse repeated forward slashes after the scheme
        int httpIndex = urlString.indexOf("://");
        if (httpIndex != -1) {
            urlString = urlString.substring(0, httpIndex + 3) + urlString.substring(httpIndex + 3).replace("//", "/");
        }
        return urlString;
    }

    private boolean needsQueryResults() {
        // A results time of 0 means nothing has been fetched yet, so the age stays 0 and only the
        // other two conditions apply.
        long queryResultsInterval = 0;
        if (mQueryState.getQueryResultsTime() > 0)
            queryResultsInterval = System.currentTimeMillis() - mQueryState.getQueryResultsTime();
        // For example, with a refresh interval of 60000 and results fetched 90000 ms ago, the
        // results are stale.
        return (mQueryState.getQueryResults() == null || mQueryState.getStatus() != QueryStateStatus.READY || queryResultsInterval > mDataSource.getRefreshInterval());
    }

    /**
     * Each request gets its own task. finishWithData ignores callbacks from a task that is no
     * longer mQueryTask, and parses data only while the requesting state is still UPDATING or
     * APPENDING.
     */
    final class QueryTask extends AsyncTask<String, Void, Void> implements URLRequestDelegate {
        private RemoteQueryMgr queryMgr;
        private RemoteQueryXmlDocument document;

        public QueryTask(RemoteQueryMgr queryMgr) {
            this.queryMgr = queryMgr;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            String urlString = params[0];

            URLRequest request = new URLRequest(urlString);
            request.start(this);

            return null;
        }

        /**
         * Runs after doInBackground returns and passes on whatever document was parsed, which is
         * null if none was.
         */
        protected void onPostExecute(Void result) {
            queryMgr.queryExecutedWithDocument(document);
            queryMgr = null;
        }


        ///// URLRequestDelegate /////
        @Override
        public void failedWithError(String error) {
            LogMgr.error(CLASSTAG, error);

            // Only logs the error; the document stays null, so completion reports a failure to
            // delegates.
            if (mQueryTask == null || !mQueryTask.equals(this))
                return;
        }

        @Override
        public void finishWithData(StringBuilder data) {
            // check for race condition
            if (mQueryTask == null || !mQueryTask.equals(this))
                return;


            // If the state was cancelled in the meantime, the data is not parsed and the document
            // stays null.
            if (mQueryRequestQueryState.getStatus() == QueryStateStatus.UPDATING || mQueryRequestQueryState.getStatus() == QueryStateStatus.APPENDING) {
                document = new RemoteQueryXmlDocument(data.toString(), mPrimaryTable, mDataSource.isJson());

            }
            queryExecutedWithDocument(document);
        }

        @Override
        public void finishWithFile(String filename) {
        }

    }


}
