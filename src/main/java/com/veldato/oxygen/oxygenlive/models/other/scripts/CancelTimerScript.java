/*
 * Cancels the view timer held by the AppResource singleton and always reports success.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppResource;

public class CancelTimerScript extends Script {

	@Override
	public String getType() {
		return "view_timer_cancel";
	}

	@Override
	public boolean exec(Activity context) {
		AppResource.getInstance().cancelViewTimer();
		return true;
	}
}
