/*
 * Looks up a readable address for device locations on a background thread and publishes the
 * result. A subclass supplies the Geocoder. getReverseGeocode decides whether a lookup is needed
 * and starts a thread that takes the first result and formats it with getAddressString. The thread
 * then calls fireUpdateLocationEvent, which copies latitude, longitude and address into DictMgr
 * and raises a "locationUpdateSuccess" view event. The caller and the worker thread share
 * mLocation, mAddress and two flags: no new thread is started while mIsReverseGeocoding is set,
 * and once an address is known, moves of one metre or less are ignored.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.veldato.oxygen.oxygenlive.AppResource;

import java.io.IOException;
import java.util.List;

/**
 * Base class for location managers; reverse geocodes a location
 * into a human-readable address.
 */
public abstract class AbstractLocationMgr {

	protected static final String UNKNOWN_LOCATION_NAME = "Unknown location";

	private static final String CLASS_TAG = AbstractLocationMgr.class.getSimpleName();
	
	public enum LocationServiceStatus {
		LocationServiceStatusUnknown,
		LocationServiceStatusEnabled,
		LocationServiceStatusDisabled
	}

	/**
	 * Last location accepted for lookup; it is read by fireUpdateLocationEvent after the worker
	 * finishes.
	 */
	protected Location mLocation;
	
	/**
	 * Last formatted address; it keeps its old value when a lookup returns nothing or fails.
	 */
	private String mAddress;
	private boolean mIsAddressUpdated;
	private boolean mIsReverseGeocoding;
	private LocationServiceStatus mLocationServiceStatus;
	
	protected abstract Geocoder getReverseGeocoder();
	
	protected void setAddress(String address) {
		mAddress = address;
	}
	
	protected Location getLocation() {
		return mLocation;
	}

	public LocationServiceStatus getLocationServiceStatus() {
		return mLocationServiceStatus;
	}

	public void setLocationServiceStatus(LocationServiceStatus locationServiceStatus) {
		mLocationServiceStatus = locationServiceStatus;
	}
	
	protected void getReverseGeocode(final Location location) {
		// Because of the short-circuit, distanceTo only runs once an address is known, and
		// mLocation was set before that lookup began. For example, a 0.5 m move then returns at
		// once, while a 3 m move starts a new lookup.
		if (!mIsAddressUpdated || mLocation.distanceTo(location) > 1f) {
			mLocation = location;
			// While a lookup runs, mLocation is still replaced. The running thread then publishes
			// this newer location's coordinates with the address found for its own, older
			// location.
			if (!mIsReverseGeocoding) {
				new Thread() {
					@Override
					public void run() {
						List<Address> geoAddress;
						mIsReverseGeocoding = true;
						try {
							// Asks the geocoder for at most one match.
							geoAddress = getReverseGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							if (geoAddress != null && geoAddress.size() > 0) {
								mAddress = getAddressString(geoAddress.get(0));
								mIsAddressUpdated = true;
							} else {
								// Clearing the flag makes the next call look up again whatever the
								// distance; mAddress keeps its previous text.
								mIsAddressUpdated = false;
							}
						} catch (IOException e) {
							// On an I/O failure the flags keep their values and the event below
							// still fires.
							LogMgr.warn(CLASS_TAG, e);
						} finally {
							// Runs after success, empty results and exceptions alike, so the busy
							// flag is always released and listeners always hear back.
							mIsReverseGeocoding = false;
							fireUpdateLocationEvent();
						}
					}
				}.start();
			}
		}
	}
	
	/**
	 * Joins house number and street with a space, then city and region with ", ", skipping null or
	 * empty parts. For example "12", "Main St", null, "CA" gives "12 Main St, CA", and all-empty
	 * parts give UNKNOWN_LOCATION_NAME.
	 */
	private String getAddressString(Address address) {
		StringBuilder addressBuilder = new StringBuilder();
		String tempString = address.getSubThoroughfare();

		if (tempString != null && tempString.length() > 0) {
			addressBuilder.append(tempString);
		}

		tempString = address.getThoroughfare();
		if (tempString != null && tempString.length() > 0) {
			if (addressBuilder.length() > 0) {
				addressBuilder.append(" ");
			}
			addressBuilder.append(tempString);
		}

		tempString = address.getLocality();
		if (tempString != null && tempString.length() > 0) {
			if (addressBuilder.length() > 0) {
				addressBuilder.append(", ");
			}
			addressBuilder.append(tempString);
		}
		
		tempString = address.getAdminArea();
		if (tempString != null && tempString.length() > 0) {
			if (addressBuilder.length() > 0) {
				addressBuilder.append(", ");
			}
			addressBuilder.append(tempString);
		}

		if (addressBuilder.length() == 0) {
			addressBuilder.append(UNKNOWN_LOCATION_NAME);
		}
		return addressBuilder.toString();
	}
	
	/**
	 * The dictionary is written only once a location exists, but the view event is raised either
	 * way.
	 */
	private void fireUpdateLocationEvent() {
		if (mLocation != null) {
			DictMgr.getInstance().setDictValue(DictMgr.DEVICE_LATITUDE_DICT_KEY, String.valueOf(mLocation.getLatitude()));
			DictMgr.getInstance().setDictValue(DictMgr.DEVICE_LONGITUDE_DICT_KEY, String.valueOf(mLocation.getLongitude()));
			DictMgr.getInstance().setDictValue(DictMgr.DEVICE_ADDRESS_DICT_KEY, mAddress);
		}
		AppResource.getInstance().handleViewEventUsingHandler("locationUpdateSuccess");
	}
}
