/*
 * Map overlay built on MyLocationOverlay that follows the device fix, gives up when no recent fix
 * arrives, and fills a popup panel when tapped. Each location change is passed to an inner
 * AbstractLocationMgr subclass, which reverse geocodes with a Geocoder created lazily on the
 * activity. enableMyLocation records the service status and starts a one-shot 30-second timer that
 * turns updates off if the last fix is missing or stale. disableMyLocation and the first-fix
 * callback cancel that timer. Title and subtitle set from outside replace the popup's default
 * heading.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.controllers.blocks.ESMapController;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentLocationOverlay extends MyLocationOverlay {

	private static final String CURRENT_LOCATION = "Current Location";

	private static final String CLASS_TAG = CurrentLocationOverlay.class.getSimpleName();
	/**
	 * Not final; it is pushed into the location manager as the address on every enable.
	 */
	private static String UNKNOWN_LOCATION_NAME = "Unknown location";

	/**
	 * Inner class so its Geocoder uses the outer activity and caches it in the outer
	 * mReverseGeocoder.
	 */
	private class MyLocationMgrOverlay extends AbstractLocationMgr {
		@Override
		protected Geocoder getReverseGeocoder() {
			// Built on first use and reused for later lookups.
			if (mReverseGeocoder == null) {
				mReverseGeocoder = new Geocoder(mContext);
			}
			return mReverseGeocoder;
		}
	}

	private ESMapController.PoiPopupPanel mPanel;
	private AppViewControllerActivity mContext;
	private Geocoder mReverseGeocoder;
	private MyLocationMgrOverlay mMyLocationMgrOverlay;
	private boolean mIsEnabled;
	private Timer mTimer;
	private String mMyLocationTitle;
	private String mMyLocationSubtitle;

    public CurrentLocationOverlay(AppViewControllerActivity context, MapView mapView, ESMapController.PoiPopupPanel panel) {
        super(context, mapView);
        mContext = context;
        mPanel = panel;
        mMyLocationMgrOverlay = new MyLocationMgrOverlay();
        // Status stays Unknown until enableMyLocation reports success or failure.
        mMyLocationMgrOverlay.setLocationServiceStatus(AbstractLocationMgr.LocationServiceStatus.LocationServiceStatusUnknown);
    }

    @Override
    public synchronized boolean enableMyLocation() {
    	// Keeps the provider result so disableMyLocation and later calls can see whether updates
    	// are on.
    	mIsEnabled = super.enableMyLocation();
    	// Resets the address on each enable; the new value reaches DictMgr only at the next update
    	// event.
    	mMyLocationMgrOverlay.setAddress(UNKNOWN_LOCATION_NAME);
    	// If no provider could be enabled, status becomes Disabled and views get
    	// "locationUpdateFailure".
    	if (!mIsEnabled) {
        	mMyLocationMgrOverlay.setLocationServiceStatus(AbstractLocationMgr.LocationServiceStatus.LocationServiceStatusDisabled);
    		AppResource.getInstance().handleViewEventUsingHandler("locationUpdateFailure");
    	} else {
        	mMyLocationMgrOverlay.setLocationServiceStatus(AbstractLocationMgr.LocationServiceStatus.LocationServiceStatusEnabled);
    		// Only one timer exists at a time, so repeated enables do not stack checks.
    		if (mTimer == null) {
    			mTimer = new Timer();
    			// Give up on location updates if no recent fix arrives in time
    			mTimer.schedule(new TimerTask() {
    				
    				@Override
    				public void run() {
    					Location lastLocation = getLastFix();
    					// The check runs once, 30 s after enabling. If the last fix was taken 40 s
    					// earlier, updates are turned off. If it was taken 10 s earlier, they stay
    					// on and the timer never checks again.
    					if (lastLocation == null || System.currentTimeMillis() - lastLocation.getTime() > 35000) {
    						disableMyLocation();
    						if (LogMgr.isLoggable(Log.INFO)) {
    							LogMgr.info(CLASS_TAG, "No GPS fix attained");
    						}
    					}
    				}
    			}, 30000L);
    		}
    	}
    	return mIsEnabled;
    }
    
    @Override
    public synchronized void disableMyLocation() {
    	super.disableMyLocation();
    	mIsEnabled = false;
    	disableTimer();
    }
    
    @Override
    public synchronized boolean runOnFirstFix(Runnable runnable) {
    	// Whatever runnable is given, the first fix cancels the give-up timer.
    	return super.runOnFirstFix(new Runnable() {
    		
    		@Override
    		public void run() {
    			disableTimer();
    		}
    	});
    }
    
    @Override
    public synchronized void onLocationChanged(Location location) {
    	// Lets the base overlay record the fix before the reverse geocode reads it.
    	super.onLocationChanged(location);
    	mMyLocationMgrOverlay.getReverseGeocode(location);
    }

  @Override
  protected boolean dispatchTap() {
    // Title and subtitle are applied independently; CURRENT_LOCATION is used only when both are
    // empty.
    if (!TextUtils.isEmpty(mMyLocationTitle)) {
      mPanel.setTitleText(mMyLocationTitle);
    }
    if (!TextUtils.isEmpty(mMyLocationSubtitle)) {
      mPanel.setSubTitleText(mMyLocationSubtitle);
    }
    if (TextUtils.isEmpty(mMyLocationTitle) && TextUtils.isEmpty(mMyLocationSubtitle)) {
      mPanel.setTitleText(CURRENT_LOCATION);
    }
    // Needs onLocationChanged to have run at least once, since the manager's location is unset
    // before that. Coordinates become microdegrees, e.g. 37.422 becomes 37422000.
    mPanel.show(
        new GeoPoint((int)(mMyLocationMgrOverlay.getLocation().getLatitude() * 1E6), (int)(mMyLocationMgrOverlay.getLocation().getLongitude() * 1E6))
    );
    return super.dispatchTap();
  }

  public AbstractLocationMgr.LocationServiceStatus getLocationServiceStatus() {
    return mMyLocationMgrOverlay.getLocationServiceStatus();
  }

  public void setTitle(String title) {
    mMyLocationTitle = title;
  }

  public void setSubtitle(String subtitle) {
    mMyLocationSubtitle = subtitle;
  }

  /**
   * Cancels pending work and drops the reference so the next enableMyLocation can schedule a fresh
   * timer.
   */
  private void disableTimer() {
  	if (mTimer != null) {
  		mTimer.cancel();
  		mTimer.purge();
  		mTimer = null;
  	}
  }
}
