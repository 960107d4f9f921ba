/*
 * Stand-in for com.google.android.maps.MapView from the Google Maps add-on for Android (API v1).
 * The add-on is not served by any package registry (it shipped only with the SDK add-on, and its
 * map service is retired), and a map renderer is not rebuilt here. This plain replacement carries
 * only the members the app calls: a ViewGroup that keeps a center, a zoom level and the spans they
 * give (Web Mercator; at zoom level 1 the equator is 256 pixels long), keeps its overlays, draws
 * them, hands them touches and taps, and places child views at map points. No tiles are fetched;
 * the API key and the built-in zoom controls are not used.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends ViewGroup {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05112878;

    private final MapController mController;
    private final List<Overlay> mOverlays = Collections.synchronizedList(new ArrayList<Overlay>());
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = MIN_ZOOM;

    // A zoomToSpan made before the view had a size, applied in onSizeChanged.
    private boolean mHasPendingSpan;
    private int mPendingLatSpan;
    private int mPendingLonSpan;

    public MapView(Context context, String apiKey) {
        super(context);
        mController = new MapController(this);
        setWillNotDraw(false);
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public MapController getController() {
        return mController;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    /** Latitude span (microdegrees) from the top to the bottom edge; 0 before the view has a size. */
    public int getLatitudeSpan() {
        return latitudeSpanAt(mZoom);
    }

    /** Longitude span (microdegrees) from the left to the right edge; 0 before the view has a size. */
    public int getLongitudeSpan() {
        return longitudeSpanAt(mZoom);
    }

    /* ------------------------------------------------------------------ map state (MapController) */

    void setCenter(GeoPoint point) {
        mCenter = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
        mapChanged();
    }

    int setZoom(int zoomLevel) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        mapChanged();
        return mZoom;
    }

    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (getWidth() == 0 || getHeight() == 0) {
            mHasPendingSpan = true;
            mPendingLatSpan = latSpanE6;
            mPendingLonSpan = lonSpanE6;
            return;
        }
        mHasPendingSpan = false;
        int zoom = MIN_ZOOM;
        for (int z = MAX_ZOOM; z >= MIN_ZOOM; z--) {
            if (latitudeSpanAt(z) >= Math.abs(latSpanE6) && longitudeSpanAt(z) >= Math.abs(lonSpanE6)) {
                zoom = z;
                break;
            }
        }
        setZoom(zoom);
    }

    private void mapChanged() {
        requestLayout();
        invalidate();
    }

    /* ------------------------------------------------------------------ projection (Web Mercator) */

    private static double worldSize(int zoom) {
        return 128.0 * Math.pow(2, zoom);
    }

    private static double mercatorX(int lonE6, double world) {
        return (lonE6 / 1E6 + 180.0) / 360.0 * world;
    }

    private static double mercatorY(int latE6, double world) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latE6 / 1E6));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    private static double latitudeAt(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    private int latitudeSpanAt(int zoom) {
        int height = getHeight();
        if (height == 0) {
            return 0;
        }
        double world = worldSize(zoom);
        double centerY = mercatorY(mCenter.getLatitudeE6(), world);
        double top = latitudeAt(Math.max(0, centerY - height / 2.0), world);
        double bottom = latitudeAt(Math.min(world, centerY + height / 2.0), world);
        return (int) Math.round((top - bottom) * 1E6);
    }

    private int longitudeSpanAt(int zoom) {
        int width = getWidth();
        if (width == 0) {
            return 0;
        }
        return (int) Math.round(Math.min(360.0, width / worldSize(zoom) * 360.0) * 1E6);
    }

    /** Pixel position of a map point in this view's coordinates. */
    Point toPixels(GeoPoint point) {
        double world = worldSize(mZoom);
        double x = mercatorX(point.getLongitudeE6(), world) - mercatorX(mCenter.getLongitudeE6(), world);
        double y = mercatorY(point.getLatitudeE6(), world) - mercatorY(mCenter.getLatitudeE6(), world);
        return new Point((int) Math.round(x + getWidth() / 2.0), (int) Math.round(y + getHeight() / 2.0));
    }

    /** Map point under a pixel of this view. */
    GeoPoint fromPixels(float x, float y) {
        double world = worldSize(mZoom);
        double mx = mercatorX(mCenter.getLongitudeE6(), world) + x - getWidth() / 2.0;
        double my = mercatorY(mCenter.getLatitudeE6(), world) + y - getHeight() / 2.0;
        my = Math.max(0, Math.min(world, my));
        double lon = mx / world * 360.0 - 180.0;
        lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return new GeoPoint((int) Math.round(latitudeAt(my, world) * 1E6), (int) Math.round(lon * 1E6));
    }

    private List<Overlay> overlaysSnapshot() {
        synchronized (mOverlays) {
            return new ArrayList<Overlay>(mOverlays);
        }
    }

    /* ------------------------------------------------------------------ touch */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Overlay> overlays = overlaysSnapshot();
        // Topmost (last added) overlay first
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            GeoPoint tapped = fromPixels(event.getX(), event.getY());
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(tapped, this)) {
                    break;
                }
            }
        }
        return true;
    }

    /* ------------------------------------------------------------------ drawing and layout */

    @Override
    protected void dispatchDraw(Canvas canvas) {
        List<Overlay> overlays = overlaysSnapshot();
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mHasPendingSpan && w > 0 && h > 0) {
            zoomToSpan(mPendingLatSpan, mPendingLonSpan);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Point anchor = lp.point != null ? toPixels(lp.point) : new Point(0, 0);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left;
            switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT: left = anchor.x; break;
                case Gravity.RIGHT: left = anchor.x - w; break;
                default: left = anchor.x - w / 2; break;
            }
            int top;
            switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP: top = anchor.y; break;
                case Gravity.BOTTOM: top = anchor.y - h; break;
                default: top = anchor.y - h / 2; break;
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
                Gravity.TOP | Gravity.LEFT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
    }

    /** Places a child view at a map point; the alignment says which part of the child sits on it. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
