/*
 * Stand-in for the Rhythm ad SDK's widget package (com.rhythm.android.widget), which no package
 * registry serves; written from this app's callers (ImageGalleryRhythmController,
 * AbstractGalleryController). Android's own android.widget.Gallery does the gallery work;
 * Gallery.LayoutParams is android.widget.Gallery.LayoutParams.
 */
package com.rhythm.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

/** android.widget.Gallery that also takes a Rhythm item click listener. */
public class Gallery extends android.widget.Gallery implements AdapterView<SpinnerAdapter> {

	public Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Tapped items are reported with this gallery as the parent. */
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
		} else {
			super.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(this, view, position, id));
		}
	}
}
