/*
 * Stand-in for com.google.android.maps.MapController from the Google Maps add-on for Android
 * (API v1), which no package registry serves. A plain replacement with the members the app calls:
 * it moves the center and zoom level of its stand-in MapView; no tiles are fetched.
 */
package com.google.android.maps;

public final class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mMapView.setCenter(point);
    }

    /** Clamped to 1..21; at level 1 the equator is 256 pixels long, each level doubles it. */
    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    /**
     * Picks the closest zoom level at which the map shows at least the given spans (microdegrees)
     * around its center. Before the map has a size the request is kept and applied once it has.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mMapView.zoomToSpan(latSpanE6, lonSpanE6);
    }
}
