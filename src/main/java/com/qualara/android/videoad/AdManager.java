package com.qualara.android.videoad;

import android.content.Context;
import android.content.Intent;

/**
 * public class for configuring advertising solutions
 *
 */
public class AdManager {

	private static final int VERSION = 43317;
	/**
	 * These fields are static, so every caller in the process shares one app id and one test-mode
	 * setting.
	 */
	private static String appId;
	private static boolean isInTestMode;

	protected static boolean adInterrupted = false;

	/**
	 * get advertising toolkit version
	 *
	 * @return int version number
	 */
	public static int getVersion() {
		return VERSION;
	}

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	/**
	 * Play the video specified by starting the media player
	 * activity in a new task
	 *
	 * @param ctx Context used to start the activity
	 * @param vio VideoInfoObject contains information about the
	 *            video to be played
	 */
	public static void playVideo(Context ctx, VideoInfoObject vio) {
		Intent mpIntent = new Intent(ctx, MediaPlayerActivity.class);
		// The new-task flag lets this start the player from a context that is not an Activity,
		// such as the application context, where Android would otherwise reject the call.
		mpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mpIntent.putExtra("VIDEO_INFO", vio);
		// Clear any interruption left from an earlier playback before this one starts, so
		// isAdInterrupted reports only on this video.
		adInterrupted = false;
		ctx.startActivity(mpIntent);
	}

	/**
	 * get whether advertising was interrupted
	 *
	 * @return true, if the normal viewing experience was interrupted
	 */
	public static boolean isAdInterrupted() {
		return adInterrupted;
	}

	/**
	 *
	 * @param bool if true, then this application instance has been interrupted
	 */
	protected static void setAdInterrupted(boolean bool) {
		adInterrupted = bool;
	}

	/**
	 * set a boolean for determining whether this
	 * application instance is in test mode
	 *
	 * @param testMode boolean true, if test mode
	 */
	public static void setInTestMode(boolean testMode) {
		isInTestMode = testMode;
	}

	/**
	 * return boolean that indicates whether application is in
	 * test mode
	 */
	public static boolean isInTestMode() {
		return isInTestMode;

	}
}
