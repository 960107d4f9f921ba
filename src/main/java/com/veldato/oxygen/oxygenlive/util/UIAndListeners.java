/*
 * Shared listeners that give an ImageButton pressed and focused feedback. Touch down or gaining
 * focus sets alpha 200 and the system list-selector background. Release, cancel or losing focus
 * restores full alpha and a transparent background. Both listeners cast the view to ImageButton,
 * so they can only be attached to ImageButtons.
 */
package com.veldato.oxygen.oxygenlive.util;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.veldato.oxygen.oxygenlive.AppResource;

public class UIAndListeners {
	
    public static View.OnTouchListener imageButtonOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			
			ImageButton button = (ImageButton)v;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					button.setAlpha(200);
					button.setBackgroundDrawable(AppResource.getInstance().getBaseContext().getResources().getDrawable(android.R.drawable.list_selector_background));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					button.setAlpha(255);
					button.setBackgroundColor(Color.TRANSPARENT);
					break;
			}
			// Returning false leaves the event unconsumed, so the button's normal click handling
			// still runs.
			return result;
		}
	};
	
    public static View.OnFocusChangeListener imageButtonOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ImageButton button = (ImageButton)v;
			if (hasFocus) {
				button.setAlpha(200);
				button.setBackgroundDrawable(AppResource.getInstance().getBaseContext().getResources().getDrawable(android.R.drawable.list_selector_background));
			} else {
				// The color filter is cleared only on focus loss, not on touch release.
				button.setColorFilter(null);
				button.setAlpha(255);
				button.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	};
	
}
