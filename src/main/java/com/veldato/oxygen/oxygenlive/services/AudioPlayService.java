/*
 * Each start command either stops the service, when no track is given, or rebuilds the one
 * MediaPlayer held in mPlayer and prepares it asynchronously, so onStartCommand returns at once
 * and onPrepared starts playback later. Completion, a playback error, a failed data source and
 * onDestroy all go through release, which frees and nulls the player before the service stops.
 */
package com.veldato.oxygen.oxygenlive.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.io.IOException;

/**
 * Plays the sound named by the "track" extra (AppResource.playAudio). A name without "://" is an
 * asset file; anything else is a URI. A new track replaces the one playing, and the service stops
 * when playback ends or fails.
 */
public class AudioPlayService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String CLASS_TAG = AudioPlayService.class.getSimpleName();

	private MediaPlayer mPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent and an empty or missing track are treated alike: nothing plays and the
		// service stops.
		String track = intent == null ? null : intent.getStringExtra(AppResource.SOUND_TRACK);
		if (TextUtils.isEmpty(track)) {
			stopSelf();
		} else {
			play(track);
		}
		return START_NOT_STICKY;
	}

	private void play(String track) {
		// Frees the player from an earlier start first, so a second track stops the first instead
		// of both playing.
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			if (Util.isLocalFileURL(track)) {
				AssetFileDescriptor afd = getAssets().openFd(track);
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor can be closed once setDataSource has returned.
				afd.close();
			} else {
				mPlayer.setDataSource(this, Uri.parse(track));
			}
			mPlayer.prepareAsync();
		} catch (IOException e) {
			LogMgr.error(CLASS_TAG, "cannot play " + track, e);
			release();
			stopSelf();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		stopSelf();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogMgr.error(CLASS_TAG, String.format("playback error %d/%d", what, extra));
		release();
		stopSelf();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion, which would release and stop a second time.
		return true;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		// The null check lets release run more than once, as onError or onCompletion and then
		// onDestroy each call it.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
