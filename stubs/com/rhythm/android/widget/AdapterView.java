/*
 * Stand-in for the Rhythm ad SDK's widget package (com.rhythm.android.widget), which no package
 * registry serves; written from this app's callers (ImageGalleryRhythmController,
 * AbstractGalleryController). The galleries here are built on android.widget.Gallery, so this
 * type is only the view that the click listener is told about.
 */
package com.rhythm.android.widget;

import android.view.View;
import android.widget.Adapter;

/** A view whose items come from an adapter, as seen by its click listener. */
public interface AdapterView<T extends Adapter> {

	/** Told when an item of the view is tapped. */
	interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
