/*
 * Stand-in for com.google.android.maps.OverlayItem from the Google Maps add-on for Android
 * (API v1), which no package registry serves. A plain replacement with the members the app calls:
 * a point with a title, a snippet and an optional marker drawable.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;
    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    /** The item's own marker, or null when the overlay's default marker applies. */
    Drawable getMarker() {
        return mMarker;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
