/*
 * Stand-in for com.google.android.maps.Overlay from the Google Maps add-on for Android (API v1),
 * which no package registry serves. A plain replacement with the members the app calls: a layer
 * that the stand-in MapView draws and hands touches and taps to. By default it draws nothing and
 * handles nothing.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    /** Draws the layer; called by MapView twice per frame, shadow pass first. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Sees every touch on the map before the map pans; true consumes it. */
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }

    /** A tap (touch without a drag) at the given map point; true stops it reaching lower layers. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
