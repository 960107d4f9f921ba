/*
 * Stand-in for com.google.android.maps.GeoPoint from the Google Maps add-on for Android (API v1).
 * That add-on is not served by any package registry (it shipped only with the SDK add-on, and its
 * map service is retired), so this plain replacement carries only the members the app calls.
 * A GeoPoint is a real value: a latitude and longitude in microdegrees.
 */
package com.google.android.maps;

public class GeoPoint {
    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
