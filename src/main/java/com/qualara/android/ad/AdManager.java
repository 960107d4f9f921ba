/*
 * Holds process-wide static SDK settings (app id, gender, version) and the AdView that is
 * currently shown as a takeover, which the takeover activity reads when it starts. A private
 * location lookup runs at most once a minute. It asks the LocationManager for the best enabled,
 * no-cost provider under coarse and then fine permission, and registers a one-shot listener that
 * stores the fix. It returns the cached fix without waiting for the request it starts, so a new
 * fix only shows up on a later call. Also declares the callback interfaces for banner and takeover
 * status events.
 */
package com.qualara.android.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public final class AdManager {
	/**
	 * setGender stores any int without checking it against these two values.
	 */
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 0;
	
	private static final String TAG = "Rhythm SDK";
	
	private static final int VERSION = 41858;

	/**
	 * Minimum gap between location requests: 60000 ms is one minute.
	 */
	private static final long LOCATION_CHECK_INTERVAL = 60000l;
	
	private static int gender;

	private static String appId;

	/**
	 * Stamped when a request starts and again when a fix arrives; the cooldown check compares
	 * against it.
	 */
	private static long lastLocationUpdate = 0;
	private static Location lastLocation = null;
	
	private static AdView currentTakeoverAd = null;

	
	/**
	 * Shared handoff slot: TakeoverActivity reads it in onCreate and closes at once if it is null.
	 */
	protected static void setCurrentTakeoverAd(AdView adView) {
		currentTakeoverAd = adView;
	}
	
	protected static AdView getCurrentTakeoverAd() {
		return currentTakeoverAd;
	}
	
	public static String getVersionString() {
		return Integer.toString(VERSION);
	}
	
	public static int getVersion() {
		return VERSION;
	}
	
	public static String getAppId() {
		return appId;
	}
	
	public static void setAppId(String id) {
		appId = id;
	}
	
	public static void setGender(int g) {
		gender = g;
	}
	
	public static int getGender() {
		return gender;
	}

	/**
	 * Starts an asynchronous location request when no fix is cached or the cooldown has passed,
	 * then returns whatever fix is cached now; a null Context skips everything and just returns
	 * the cache.
	 */
	private static Location getLocation(final Context ctx) {
		if (ctx != null) {
			boolean updateLoc = true;
			
			// Double-checked so that callers synchronizing on the same Context do not both start a
			// request. With the last stamp at t=0, a call at t=30000 returns the cache, and a call
			// at t=60001 claims a new request.
			if (lastLocation == null || System.currentTimeMillis() > (lastLocationUpdate + LOCATION_CHECK_INTERVAL)) {
				synchronized (ctx) {
					if (lastLocation == null || System.currentTimeMillis() > (lastLocationUpdate + LOCATION_CHECK_INTERVAL)) {
						// Stamping before the request means a request that fails or is still
						// pending also blocks retries for a full minute.
						lastLocationUpdate = System.currentTimeMillis();
					} else {
						updateLoc = false;
					}
				}
			} else {
				updateLoc = false;
			}
			
			if (updateLoc) {
				boolean hasPermission = false;
				LocationManager locManager = null;
				String provider = null;
				
				// CHECK FOR COARSE PERMISSION
				if (ctx.checkCallingOrSelfPermission(
						android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					hasPermission = true;
					locManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);

					if (locManager != null) {
					    Criteria criteria = new Criteria();
					    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
					    criteria.setCostAllowed(false);
					    provider = locManager.getBestProvider(criteria, true);
					}
				}

				// CHECK FOR FINE PERMISSION
				if (provider == null) {
					if (ctx.checkCallingOrSelfPermission(
							android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						hasPermission = true;
						locManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
	
						if (locManager != null) {
						    Criteria criteria = new Criteria();
						    criteria.setAccuracy(Criteria.ACCURACY_FINE);
						    criteria.setCostAllowed(false);
						    provider = locManager.getBestProvider(criteria, true);
						}
					}
				}
				
				// hasPermission is true if either permission was granted, so the second message
				// means permission exists but no provider is enabled.
				if (!hasPermission) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "You must add Coarse or Fine permissions to access Geo Location");
					}
				} else if (provider == null) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "No Geo Location Providers are available");
					}
				} else {
					final LocationManager mgr = locManager;
					final LocationListener ll = new LocationListener() {
					    @Override
						public void onLocationChanged(Location location) {
					    	// One-shot: the first fix is cached and the listener unregisters
					    	// itself.
					    	lastLocation = location;
					    	lastLocationUpdate = System.currentTimeMillis();
					    	mgr.removeUpdates(this);
					    	Log.i(TAG, "Found Geo Location; Lat:"
					    			+ lastLocation.getLatitude() + ", Long:"
					    			+ lastLocation.getLongitude());
					    }
	
					    @Override
						public void onProviderDisabled(String arg0) {
					    }
	
					    @Override
						public void onProviderEnabled(String arg0) {
					    }
	
					    @Override
						public void onStatusChanged(String provider, int status, Bundle extras) {
					    }
					};
					
					// Zero time and distance thresholds ask for the first update as soon as
					// possible. Passing the main looper delivers the callback on the main thread
					// whatever thread called this.
					locManager.requestLocationUpdates(provider, 0, 0f, ll, ctx.getMainLooper());
				}
			}
		}
		return lastLocation;
	}
	
	public interface AdStatusListener {
		public void onAdReceived(AdView adView);
		public void onNoAdAvailable(AdView adView);
		public void onLoadError(AdView adView, int errorCode);
		public void onAdReady(AdView adView);
		public void onAdClick(AdView adView);
	}

	public interface TakeoverStatusListener {
		public void onTakeoverReady();
		public void onNoAdAvailable();
		public void onSetupFails();
	}

}
