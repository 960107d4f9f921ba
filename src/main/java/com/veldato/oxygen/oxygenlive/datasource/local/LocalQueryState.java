/*
 * Holds the criteria and outcome of one local query: primary and secondary filter lists, free-text
 * match strings, a single favorites filter, a sort field with direction, a group field, the last
 * QueryResults and a map of QueryDelegate objects keyed by their ids. Methods such as
 * addPrimaryQueryFilter, removeQueryFilter, setFavoritesFilter and setSortField(path, descending)
 * set the status to DIRTY when they change the criteria. The plain setters further down assign
 * fields without touching the status. The copy constructor lets a new state start from another's
 * criteria, results and status, with its own lists and no delegates.
 */
package com.veldato.oxygen.oxygenlive.datasource.local;

import com.veldato.oxygen.oxygenlive.datasource.QueryDelegate;
import com.veldato.oxygen.oxygenlive.datasource.QueryFilter;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr.QueryStateStatus;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalQueryState {
    private CopyOnWriteArrayList<QueryFilter> mPrimaryQueryFilters;
    private CopyOnWriteArrayList<QueryFilter> mSecondaryQueryFilters;
    private ArrayList<String> mMatchFilters;
    /**
     * Only one favorites filter exists and it sits outside both lists, so the per-path clear
     * methods and getCriteriaForQueryFilterPath never see it.
     */
    private QueryFilter mFavoritesFilter;
    private DataSourcePath mSortField;
    private boolean mSortDescending;
    private DataSourcePath mGroupField;
    private QueryResults mQueryResults;
    /**
     * A fresh state starts DIRTY; a copied state takes the source's status unchanged.
     */
    private QueryStateStatus mStatus;
    private ConcurrentHashMap<Integer, QueryDelegate> mQueryDelegates;

    public LocalQueryState() {
        this(null);
    }

    public LocalQueryState(LocalQueryState queryState) {
        if (queryState == null) {
            mPrimaryQueryFilters = new CopyOnWriteArrayList<QueryFilter>();
            mSecondaryQueryFilters = new CopyOnWriteArrayList<QueryFilter>();
            mMatchFilters = new ArrayList<String>();
            mStatus = QueryStateStatus.DIRTY;
        } else {
            // The new lists hold the same QueryFilter references as the source, so adding to or
            // removing from one state's lists does not affect the other, but the filter objects
            // themselves are shared.
            mPrimaryQueryFilters      = new CopyOnWriteArrayList<QueryFilter>(queryState.getPrimaryQueryFilters());
            mSecondaryQueryFilters    = new CopyOnWriteArrayList<QueryFilter>(queryState.getSecondaryQueryFilters());
            mMatchFilters             = new ArrayList<String>(queryState.getMatchFilters());
            // The favorites filter here and the results below are assigned by reference, so both
            // states point at the same objects.
            mFavoritesFilter          = queryState.getFavoritesFilter();
            // The null checks keep a missing sort or group field null instead of passing null to
            // the DataSourcePath constructor.
            if (queryState.getSortField() != null) {
                mSortField            = new DataSourcePath(queryState.getSortField());
            }
            mSortDescending           = queryState.isSortDescending();
            if (queryState.getGroupField() != null) {
                mGroupField           = new DataSourcePath(queryState.getGroupField());
            }
            mQueryResults             = queryState.getQueryResults();
            mStatus                   = queryState.getStatus();
        }
        // Delegates are never carried over, so a copy starts with an empty map in both branches.
        mQueryDelegates = new ConcurrentHashMap<Integer, QueryDelegate>();
    }

    public void clearQueryFilters() {
        // The status changes only when there is something to clear, so clearing an already empty
        // state leaves a non-DIRTY status alone; sort and group settings are kept either way.
        if ((mPrimaryQueryFilters.size() != 0) || (mSecondaryQueryFilters.size() != 0) ||
                (mMatchFilters.size() != 0) || (mFavoritesFilter != null)) {
            mPrimaryQueryFilters.clear();
            mSecondaryQueryFilters.clear();
            mMatchFilters.clear();
            mFavoritesFilter = null;
            mStatus = QueryStateStatus.DIRTY;
        }
    }

    public void addPrimaryQueryFilter(QueryFilter queryFilter) {
        mPrimaryQueryFilters.add(queryFilter);
        mStatus = QueryStateStatus.DIRTY;
    }

    public void addSecondaryQueryFilter(QueryFilter queryFilter) {
        mSecondaryQueryFilters.add(queryFilter);
        mStatus = QueryStateStatus.DIRTY;
    }

    public void clearPrimaryQueryFiltersForPath(DataSourcePath filterPath) {
        // Filters match on table and column alone, and every match is removed; removing inside the
        // loop works because a CopyOnWriteArrayList iterator walks a snapshot. If nothing matches,
        // the status is unchanged.
        for (QueryFilter filter : mPrimaryQueryFilters) {
            if (filter.getPath().getTable().equals(filterPath.getTable()) &&
                    filter.getPath().getColumn().equals(filterPath.getColumn())) {
                mPrimaryQueryFilters.remove(filter);
                mStatus = QueryStateStatus.DIRTY;
            }
        }
    }

    public void clearSecondaryQueryFiltersForPath(DataSourcePath filterPath) {
        // Same matching as the primary version, applied only to the secondary list.
        for (QueryFilter filter : mSecondaryQueryFilters) {
            if (filter.getPath().getTable().equals(filterPath.getTable()) &&
                    filter.getPath().getColumn().equals(filterPath.getColumn())) {
                mSecondaryQueryFilters.remove(filter);
                mStatus = QueryStateStatus.DIRTY;
            }
        }
    }

    public void removeQueryFilter(QueryFilter queryFilter) {
        // The favorites filter is checked first, then the primary list, then the secondary list,
        // and only the first place that holds the filter loses it (one occurrence, via
        // List.remove). A filter found nowhere leaves the status unchanged.
        if (mFavoritesFilter != null && mFavoritesFilter.equals(queryFilter)) {
            mFavoritesFilter = null;
            mStatus = QueryStateStatus.DIRTY;
            return;
        }
        if (mPrimaryQueryFilters.contains(queryFilter)) {
            mPrimaryQueryFilters.remove(queryFilter);
            mStatus = QueryStateStatus.DIRTY;
            return;
        } else if (mSecondaryQueryFilters.contains(queryFilter)) {
            mSecondaryQueryFilters.remove(queryFilter);
            mStatus = QueryStateStatus.DIRTY;
            return;
        }
    }

    public String getCriteriaForQueryFilterPath(DataSourcePath filterPath) {
        // Returns the criteria of the first filter whose table and column match, searching primary
        // filters before secondary ones, or null when neither list has one.
        for (QueryFilter filter : mPrimaryQueryFilters) {
            if (filter.getPath().getTable().equals(filterPath.getTable()) &&
                    filter.getPath().getColumn().equals(filterPath.getColumn())) {
                return filter.getCriteria();
            }
        }
        for (QueryFilter filter : mSecondaryQueryFilters) {
            if (filter.getPath().getTable().equals(filterPath.getTable()) &&
                    filter.getPath().getColumn().equals(filterPath.getColumn())) {
                return filter.getCriteria();
            }
        }
        return null;
    }

    public String addMatchFilter(String matchFilter) {
        // Duplicates are allowed; the method returns the same string it was given.
        mMatchFilters.add(matchFilter);
        mStatus = QueryStateStatus.DIRTY;
        return matchFilter;
    }

    public void removeMatchFilter(String matchFilter) {
        // ArrayList.remove drops one occurrence, and the state goes DIRTY only when something was
        // actually removed.
        if (mMatchFilters.remove(matchFilter)) {
            mStatus = QueryStateStatus.DIRTY;
        }
    }

    public void setFavoritesFilter(QueryFilter queryFilter) {
        // An equal filter leaves the status alone. Passing null clears a set filter, and passing
        // null when none is set still assigns null and marks the state DIRTY.
        if (mFavoritesFilter == null || !mFavoritesFilter.equals(queryFilter)) {
            mFavoritesFilter = queryFilter;
            mStatus = QueryStateStatus.DIRTY;
        }
    }

    public void setSortField(DataSourcePath sortField, boolean sortDescending) {
        // The state goes DIRTY when there is no current sort, the path differs, or the direction
        // differs. It also goes DIRTY whenever the current column is "_distance" or "_random". For
        // example, repeating a sort on "_distance" with the same direction still marks the state
        // DIRTY, while repeating any other unchanged column and direction does not.
        if (mSortField == null || !mSortField.equals(sortField) ||
                mSortField.getColumn().equals("_distance") || mSortField.getColumn().equals("_random") ||
                (mSortDescending != sortDescending)) {
            mSortField = sortField;
            mSortDescending = sortDescending;
            mStatus = QueryStateStatus.DIRTY;
        }
    }

    public void removeSortField() {
        if (mSortField != null) {
            mSortField = null;
            // Removing the sort also resets the direction to ascending (false).
            mSortDescending = false;
            mStatus = QueryStateStatus.DIRTY;
        }
    }

    public void setGroupField(DataSourcePath groupField) {
        // The argument must not be null, since equals is called on it. An equal path leaves the
        // status unchanged.
        if (!groupField.equals(mGroupField)) {
            mGroupField = groupField;
            mStatus = QueryStateStatus.DIRTY;
        }
    }

    public CopyOnWriteArrayList<QueryFilter> getPrimaryQueryFilters() {
        // Returns the live list, so changes made through it do not mark the state DIRTY.
        return mPrimaryQueryFilters;
    }

    public void setPrimaryQueryFilters(CopyOnWriteArrayList<QueryFilter> primaryQueryFilters) {
        mPrimaryQueryFilters = primaryQueryFilters;
    }

    public CopyOnWriteArrayList<QueryFilter> getSecondaryQueryFilters() {
        return mSecondaryQueryFilters;
    }

    public void setSecondaryQueryFilters(CopyOnWriteArrayList<QueryFilter> secondaryQueryFilters) {
        mSecondaryQueryFilters = secondaryQueryFilters;
    }

    public ArrayList<String> getMatchFilters() {
        return mMatchFilters;
    }

    public void setMatchFilters(ArrayList<String> matchFilters) {
        mMatchFilters = matchFilters;
    }

    public QueryFilter getFavoritesFilter() {
        return mFavoritesFilter;
    }

    public DataSourcePath getSortField() {
        return mSortField;
    }

    public void setSortField(DataSourcePath sortField) {
        // Unlike the two-argument overload, this one assigns without comparing, leaves the
        // direction as it is and does not touch the status.
        mSortField = sortField;
    }

    public boolean isSortDescending() {
        return mSortDescending;
    }

    public void setSortDescending(boolean sortDescending) {
        mSortDescending = sortDescending;
    }

    public DataSourcePath getGroupField() {
        return mGroupField;
    }

    public QueryResults getQueryResults() {
        return mQueryResults;
    }

    public void setQueryResults(QueryResults queryResults) {
        mQueryResults = queryResults;
    }

    public QueryStateStatus getStatus() {
        return mStatus;
    }

    public void setStatus(QueryStateStatus status) {
        mStatus = status;
    }

    public Collection<QueryDelegate> getQueryDelegates() {
        // Returns a view of the map's values, so delegates added or removed later show through it.
        return mQueryDelegates.values();
    }

    public void addDelegate(QueryDelegate delegate) {
        // A delegate with the same id as an existing one replaces it.
        mQueryDelegates.put(delegate.getDelegateId(), delegate);
    }

    public void removeDelegate(QueryDelegate delegate) {
        mQueryDelegates.remove(delegate.getDelegateId());
    }
}
