package com.veldato.oxygen.oxygenlive.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;

/**
 * The <code>SDCardBroadcastReceiver</code> is a {@link BroadcastReceiver} that keeps the app's
 * SD-card state and the log file on the card in step with media mount and eject broadcasts.
 */
public class SDCardBroadcastReceiver extends BroadcastReceiver {

	private static final String CLASS = SDCardBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			AppResource.getInstance().setIsSDCardMounted(true);
			LogMgr.handleSDCardMount();
		} else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
			AppResource.getInstance().setIsSDCardMounted(false);
			LogMgr.handleSDCardUnmount();
		} else {
			return;
		}

		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS, "SD card " + (AppResource.getInstance().isSDCardMounted() ? "mounted" : "ejected"));
		}
	}
}
