/*
 * Singleton that feeds device location into AbstractLocationMgr. startUpdates registers one shared
 * listener with the system LocationManager, on GPS when it is enabled and otherwise on the best
 * enabled provider; cancelUpdates unregisters it. Each fix marks the service enabled and is passed
 * to the base class's getReverseGeocode. Provider enable and disable events rerun provider
 * selection, and status changes update the service status, raising a view event on failure.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.content.Context;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;

import java.util.List;

public class LocationMgr extends AbstractLocationMgr {

    private static final String CLASS_TAG = LocationMgr.class.getSimpleName();
    private static LocationMgr mLocationMgrBase = null;
    protected LocationManager mLocationMgr;
    private MyLocationListener mMyLocationListener;
    private Geocoder mReverseGeocoder;

    public static LocationMgr getLocationMgr() {
        if (mLocationMgrBase == null) {
            mLocationMgrBase = new LocationMgr();
        }
        return mLocationMgrBase;
    }

    /*============= Implementation =============*/

    @Override
    protected Geocoder getReverseGeocoder() {
        // Created on first use with the application object as context, then reused.
        if (mReverseGeocoder == null)
            mReverseGeocoder = new Geocoder(AppResource.getInstance());
        return mReverseGeocoder;
    }

    /*============= Constructor =============*/

    private LocationMgr() {
        super();
        // Status stays Unknown until the first fix or provider status change.
        setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusUnknown);
        mLocationMgr = (LocationManager) AppResource.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    /*============= Usage =============*/

    public void startUpdates() {
        // The address is reset before any fix arrives.
        setAddress("Unknown location");
        // The listener is created once and reused, so repeated starts and cancelUpdates all refer
        // to the same registration.
        if (mMyLocationListener == null)
            mMyLocationListener = new MyLocationListener();

        updateBestProvider();
    }

    public void cancelUpdates() {
        mLocationMgr.removeUpdates(mMyLocationListener);
    }

    @Override
    public LocationServiceStatus getLocationServiceStatus() {
        return super.getLocationServiceStatus();
    }

    /*============= Private =============*/

    protected void updateBestProvider() {
        String locationProvider = "";
        // Only enabled providers are considered. Registering the same listener again replaces its
        // earlier registration, so rerunning this switches provider rather than adding one.
        List<String> providers = mLocationMgr.getProviders(true);
        // GPS is taken whenever it is enabled; otherwise default Criteria pick any enabled
        // provider.
        if (providers.contains("gps")) {
            locationProvider = "gps";
        }
        else {
            Criteria crit = new Criteria();
            locationProvider = mLocationMgr.getBestProvider(crit, true);
        }
        // No enabled provider: nothing is registered and the status is left as it was.
        if (locationProvider == null)
            return;

        // Update every 3 seconds or if the user moves more than 3 meters
        mLocationMgr.requestLocationUpdates(locationProvider, 3000, 3, mMyLocationListener);
    }


    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusEnabled);
            getReverseGeocode(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Rerunning selection on enable or disable lets updates move on and off GPS as the
            // user toggles providers.
            updateBestProvider();
        }

        @Override
        public void onProviderEnabled(String provider) {
            updateBestProvider();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // AVAILABLE marks the service enabled; TEMPORARILY_UNAVAILABLE or OUT_OF_SERVICE marks
            // it disabled and raises locationUpdateFailure. Any other status value changes
            // nothing.
            if (status == LocationProvider.AVAILABLE) {
                setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusEnabled);
            } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE ||
                    status == LocationProvider.OUT_OF_SERVICE) {
                setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusDisabled);
                AppResource.getInstance().handleViewEventUsingHandler("locationUpdateFailure");

                if (LogMgr.isLoggable(Log.INFO))
                    LogMgr.info(CLASS_TAG, "Location Provider failed status: " + status);
            }
        }

    }
}
