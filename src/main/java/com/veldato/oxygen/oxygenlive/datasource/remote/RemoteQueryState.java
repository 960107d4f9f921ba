/*
 * Holds one level of the query stack: its filters, its delegates keyed by id, its results and
 * fetch time, its status and a set offset. Any change to filters or offset marks the state DIRTY,
 * which RemoteQueryMgr treats as needing a new fetch. The copy constructor used when pushing
 * carries over filters, results and status but starts with no delegates.
 */
package com.veldato.oxygen.oxygenlive.datasource.remote;

import com.veldato.oxygen.oxygenlive.datasource.QueryDelegate;
import com.veldato.oxygen.oxygenlive.datasource.QueryFilter;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Remote query state.
 */
public class RemoteQueryState {
    /**
     * Keyed by delegate id, so two delegates sharing an id occupy one entry.
     */
    private ConcurrentHashMap<Integer, QueryDelegate> mQueryDelegates;
    private QueryResults mQueryResults;
    private long mQueryResultsTime;

    /**
     * Copy-on-write, so clearQueryFiltersForPath can remove entries while iterating over a
     * snapshot.
     */
    private CopyOnWriteArrayList<QueryFilter> mQueryFilters;
    private QueryMgr.QueryStateStatus mStatus;
    private int mSetOffset;

    public RemoteQueryState() {
        this(null);
    }

    /**
     * A null source gives empty filters, a DIRTY status, no results and a time of 0. Otherwise the
     * filter list is new but holds the same filter objects, while the results object is shared, so
     * appends in one state show in the other.
     */
    public RemoteQueryState(RemoteQueryState state) {
        if (state == null) {
            mQueryFilters = new CopyOnWriteArrayList<QueryFilter>();
            setStatus(QueryMgr.QueryStateStatus.DIRTY);
        } else {
            mQueryFilters = new CopyOnWriteArrayList<QueryFilter>(state.getQueryFilters());

            // query results are shared with the source state
            mQueryResults = state.getQueryResults();
            mQueryResultsTime = state.getQueryResultsTime();
            mStatus = state.getStatus();
        }

        // query delegates are not copied
        mQueryDelegates = new ConcurrentHashMap<Integer, QueryDelegate>();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<QueryFilter> getQueryFilters() {
        return mQueryFilters;
    }

    public QueryResults getQueryResults() {
        return mQueryResults;
    }

    public void setQueryResults(QueryResults results) {
        mQueryResults = results;
    }

    /**
     * A live view of the map's values.
     */
    public Collection<QueryDelegate> getQueryDelegates() {
        return mQueryDelegates.values();
    }

    public void addDelegate(QueryDelegate delegate) {
        mQueryDelegates.put(delegate.getDelegateId(), delegate);
    }

    public void removeDelegate(QueryDelegate delegate) {
        // Removal goes by id, so any delegate registered with the same id is removed.
        mQueryDelegates.remove(Integer.valueOf(delegate.getDelegateId()));
    }

    public QueryMgr.QueryStateStatus getStatus() {
        return mStatus;
    }

    public void setStatus(QueryMgr.QueryStateStatus status) {
        mStatus = status;
    }

    public int getSetOffset() {
        return mSetOffset;
    }

    public void addQueryFilter(QueryFilter filter) {
        // No existing filter for the same path is replaced, so both are kept and both reach the
        // URL.
        mQueryFilters.add(filter);
        mSetOffset = 0;
        setStatus(QueryMgr.QueryStateStatus.DIRTY);
    }

    public void clearQueryFilters() {
        // Clearing an already empty list leaves the status unchanged.
        if (mQueryFilters.size() != 0) {
            mQueryFilters.clear();
            mSetOffset = 0;
            setStatus(QueryMgr.QueryStateStatus.DIRTY);
        }
    }

    public void clearQueryFiltersForPath(DataSourcePath path) {

        for (QueryFilter filter : mQueryFilters) {
            // Matching uses the column only, whereas getCriteriaForQueryFilterPath also compares
            // the table.
            if (filter.getPath().getColumn().equals(path.getColumn())) {
                mQueryFilters.remove(filter);
                mSetOffset = 0;
                setStatus(QueryMgr.QueryStateStatus.DIRTY);
            }
        }
    }

    /**
     * Get criteria for query filter path.
     */
    public String getCriteriaForQueryFilterPath(DataSourcePath path) {
        String criteria = null;

        // The first filter matching both table and column wins; the result is null when none
        // match.
        for (QueryFilter queryFilter : mQueryFilters) {
            if (queryFilter.getPath().getTable().equals(path.getTable())
                    && queryFilter.getPath().getColumn()
                    .equals(path.getColumn())) {
                criteria = queryFilter.getCriteria();
                break;
            }
        }

        return criteria;
    }

    public void setSetOffset(int offset) {
        // Setting the same offset again leaves the status untouched.
        if (mSetOffset != offset) {
            mSetOffset = offset;
            setStatus(QueryMgr.QueryStateStatus.DIRTY);
        }
    }

    public long getQueryResultsTime() {
        return mQueryResultsTime;
    }

    public void setQueryResultsTime(long queryResultsTime) {
        mQueryResultsTime = queryResultsTime;
    }

}
