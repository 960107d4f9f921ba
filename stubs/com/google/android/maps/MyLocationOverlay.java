/*
 * Stand-in for com.google.android.maps.MyLocationOverlay from the Google Maps add-on for Android
 * (API v1), which no package registry serves. A plain replacement with the members the app calls:
 * it takes fixes from the platform LocationManager (GPS and network providers) while enabled,
 * keeps the last one, runs the first-fix runnables, draws a dot there and hands a tap on the dot
 * to dispatchTap().
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final MapView mMapView;
    private final float mDotRadius;
    private final List<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
    private Location mLastFix;

    public MyLocationOverlay(Context context, MapView mapView) {
        mContext = context;
        mMapView = mapView;
        mDotRadius = 8 * context.getResources().getDisplayMetrics().density;
    }

    /** Asks the enabled providers for updates; false when none could be enabled. */
    public synchronized boolean enableMyLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        if (manager != null) {
            for (String provider : PROVIDERS) {
                try {
                    if (manager.isProviderEnabled(provider)) {
                        manager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                        enabled = true;
                    }
                } catch (SecurityException e) {
                    // no permission for this provider
                } catch (IllegalArgumentException e) {
                    // provider not present on this device
                }
            }
        }
        return enabled;
    }

    public synchronized void disableMyLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    /** Runs the runnable now (true) if there is a fix, else on the first fix (false). */
    public synchronized boolean runOnFirstFix(Runnable runnable) {
        if (mLastFix != null) {
            runnable.run();
            return true;
        }
        mFirstFixRunnables.add(runnable);
        return false;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        mLastFix = location;
        if (!mFirstFixRunnables.isEmpty()) {
            List<Runnable> runnables = new ArrayList<Runnable>(mFirstFixRunnables);
            mFirstFixRunnables.clear();
            for (Runnable runnable : runnables) {
                runnable.run();
            }
        }
        mMapView.postInvalidate();
    }

    public synchronized Location getLastFix() {
        return mLastFix;
    }

    /** Called on a tap on the location dot; true when handled. */
    protected boolean dispatchTap() {
        return false;
    }

    private Point fixPixels(MapView mapView) {
        Location fix = getLastFix();
        if (fix == null) {
            return null;
        }
        return mapView.toPixels(new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6)));
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point dot = fixPixels(mapView);
        if (dot == null) {
            return false;
        }
        Point tap = mapView.toPixels(p);
        float hit = mDotRadius * 2;
        if (Math.abs(tap.x - dot.x) <= hit && Math.abs(tap.y - dot.y) <= hit) {
            return dispatchTap();
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Point dot = shadow ? null : fixPixels(mapView);
        if (dot == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(dot.x, dot.y, mDotRadius + 2, paint);
        paint.setColor(Color.rgb(0x33, 0x66, 0xff));
        canvas.drawCircle(dot.x, dot.y, mDotRadius, paint);
    }
}
