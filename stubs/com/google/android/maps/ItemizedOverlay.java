/*
 * Stand-in for com.google.android.maps.ItemizedOverlay from the Google Maps add-on for Android
 * (API v1), which no package registry serves. A plain replacement with the members the app calls:
 * populate() takes the items from the subclass (createItem/size) and keeps them; they are drawn
 * with their markers at their points, and a tap on a marker reaches onTap(int).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    /** Half the side of the square that counts as a hit on an item without a sized marker. */
    private static final int HIT_SLOP = 16;

    private final Drawable mDefaultMarker;
    private List<Item> mItems = new ArrayList<Item>();
    private int mLastFocusedIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads every item from the subclass; call it whenever the subclass's items change. */
    protected final void populate() {
        int count = size();
        List<Item> items = new ArrayList<Item>(count);
        for (int i = 0; i < count; i++) {
            items.add(createItem(i));
        }
        mItems = items;
        if (mLastFocusedIndex >= count) {
            mLastFocusedIndex = -1;
        }
    }

    protected void setLastFocusedIndex(int lastFocusedIndex) {
        mLastFocusedIndex = lastFocusedIndex;
    }

    /** Bounds the drawable so that its center sits on the item's point. */
    protected static Drawable boundCenter(Drawable balloon) {
        int w = Math.max(0, balloon.getIntrinsicWidth());
        int h = Math.max(0, balloon.getIntrinsicHeight());
        balloon.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return balloon;
    }

    /** Bounds the drawable so that the middle of its bottom edge sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable balloon) {
        int w = Math.max(0, balloon.getIntrinsicWidth());
        int h = Math.max(0, balloon.getIntrinsicHeight());
        balloon.setBounds(-w / 2, -h, w - w / 2, 0);
        return balloon;
    }

    private Drawable markerOf(Item item) {
        Drawable marker = item.getMarker();
        return marker != null ? marker : mDefaultMarker;
    }

    /** Called with the index of the tapped item; true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    /** Finds the topmost item whose marker covers the tapped point and hands it to onTap(int). */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        List<Item> items = mItems;
        Point tap = mapView.toPixels(p);
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            Point at = mapView.toPixels(item.getPoint());
            Drawable marker = markerOf(item);
            Rect bounds = marker != null ? marker.getBounds() : new Rect();
            if (bounds.isEmpty()) {
                bounds = new Rect(-HIT_SLOP, -HIT_SLOP, HIT_SLOP, HIT_SLOP);
            }
            if (bounds.contains(tap.x - at.x, tap.y - at.y)) {
                mLastFocusedIndex = i;
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        for (Item item : mItems) {
            Drawable marker = markerOf(item);
            if (marker == null) {
                continue;
            }
            Point at = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(at.x, at.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }
}
