package com.veldato.oxygen.oxygenlive.datasource;

import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.DistAngle;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class QueryMgr {
	/**
	 * Marks a distance that must be computed before comparing, since a new QueryLatLong starts at
	 * 0, not -1.
	 */
	protected static final int INVALID_DISTANCE = -1;
	/** Store the longitude and latitude from which the current 
	 * values for QueryLatLong#distance are calculated. */
	private float mDistanceComparatorLatitude;
	private float mDistanceComparatorLongitude;
	
	public enum QueryStateStatus {
		READY, 
		DIRTY, 
		UPDATING, 
		APPENDING, 
		UPDATE_CANCELLED, 
		APPENDING_CANCELLED;
	}
	
	public abstract void pushQueryState();
	public abstract void popQueryState();
	public abstract void clearQueryStateStack();
	
	public abstract void clearQueryFilters();
	public abstract void clearQueryFiltersForPath(DataSourcePath path);
	public abstract QueryFilter addQueryFilterWithPath(DataSourcePath path, String criteria);
	public abstract String getCriteriaForQueryFilterPath(DataSourcePath path);
	
	public abstract QueryResults addDelegate(QueryDelegate delegate);
	public abstract void removeDelegate(QueryDelegate quertDelegate);
	
	public abstract QueryResults getCurrentQueryResults();
	
	public abstract boolean hasMoreResults();
	public abstract void fetchMoreResults();
	
	public abstract DataSource getDatasource();
	public abstract String getPuk();
	
	/**
	 * Takes a list of rows with latitude/longitude values (see {@link QueryLatLong}) and 
	 * returns a list of their row IDs ordered by distance from the current location.
	 * 
	 * @param latLongsByRowId A HashMap indexed with row IDs and with values corresponding to the objects 
	 * in <code>latLongs</code>. Its cached distances are reset when the current location has changed.
	 * @param latLongs The List of QueryLatLong model objects that should be sorted 
	 * by their latitude/longitude value.
	 * @param descending Whether the rows should be sorted in descending order.
	 * @return List of row IDs sorted by distance.
	 * */
	protected ArrayList<Integer> getRowIdsBySortingLatLongs(HashMap<Integer, QueryLatLong> latLongsByRowId, ArrayList<QueryLatLong> latLongs, boolean descending) {
		float lat = Util.zeroFloatIfNotValid(DictMgr.getInstance().getDictValueForKey("latitude"));
		float longit = Util.zeroFloatIfNotValid(DictMgr.getInstance().getDictValueForKey("longitude"));
		
		// The cached distances are cleared only when the location changes, and only for rows in
		// latLongsByRowId. Entries in latLongs that are missing from the map keep their old
		// distance.
		if (lat != this.mDistanceComparatorLatitude || longit != this.mDistanceComparatorLongitude) {
			// If the lat/long has changed, we must recalculate the correspondent distances
			this.mDistanceComparatorLatitude = lat;
			this.mDistanceComparatorLongitude = longit;
			// reset every distance to -1.
			for (QueryLatLong row : latLongsByRowId.values()) {
				row.distance = INVALID_DISTANCE;
			}
		}
		
		// Sorts latLongs in place and, as a side effect, fills in any distance still at
		// INVALID_DISTANCE.
		Collections.sort(latLongs, new DistanceComparator(descending));
		
		// we now extract the correspond row ids and return them into an array
		ArrayList<Integer> final_rowIds = new ArrayList<Integer>();
		for (QueryLatLong rowId: latLongs) {
			final_rowIds.add(rowId.rowId);
		}
		return final_rowIds;		
	}
	
	/** 
	 * Simple Comparator for comparing Latitude/Longitude Objects 
	 * and use their correspondent `distance` value to sort them.
	 */
	public final class DistanceComparator implements Comparator<Object> {
		private boolean sortDescending;
		
		public DistanceComparator(boolean sortDescending) {
			this.sortDescending = sortDescending;
		}
		
		@Override
		public int compare(Object _lh, Object _rh) {
			QueryLatLong lh = (QueryLatLong) _lh;
			QueryLatLong rh = (QueryLatLong) _rh;
			
			// calc distance if necessary
			if (lh.distance == INVALID_DISTANCE) {
				lh.distance = DistAngle.impreciseDistangleFunc(
						mDistanceComparatorLatitude, mDistanceComparatorLongitude, 
						lh.latitude, lh.longitude);
			}
			if (rh.distance == INVALID_DISTANCE) {
				rh.distance = DistAngle.impreciseDistangleFunc(
						mDistanceComparatorLatitude, mDistanceComparatorLongitude,
						rh.latitude, rh.longitude);
			}
			float lhDistance;
			float rhDistance;
			if (this.sortDescending) {
				lhDistance = rh.distance;
				rhDistance = lh.distance;
			} else {
				lhDistance = lh.distance;
				rhDistance = rh.distance;
			}
			return (lhDistance > rhDistance ? 1 : (lhDistance < rhDistance ? -1 : 0));
		}
	}
	
	/** Model object containing latitude and longitude values as well as the
	 * row ID of the item they correspond to and its cached distance. */
	public final class QueryLatLong {
		int rowId;
		float latitude;
		float longitude;
		float distance;
		public float getLat() {
			return latitude;
		}
		public float getLong() {
			return longitude;
		}
		public int getRowId() {
			return rowId;
		}
		public void setRowId(int rowId) {
			this.rowId = rowId;
		}
		public float getLatitude() {
			return latitude;
		}
		public void setLatitude(float latitude) {
			this.latitude = latitude;
		}
		public float getLongitude() {
			return longitude;
		}
		public void setLongitude(float longitude) {
			this.longitude = longitude;
		}
		public float getDistance() {
			return distance;
		}
		public void setDistance(float distance) {
			this.distance = distance;
		}
	}
}
