package tv.velbedex.library.player.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import tv.velbedex.library.player.IPlayer;
import tv.velbedex.library.player.IPlayerListener;
import tv.velbedex.library.player.data.Channel;
import tv.velbedex.library.player.data.PlaybackError;

/**
 * Plays one channel at a time in a SurfaceView inside the given root.
 *
 * createView asks the player service for the channel's stream ("getStream" with id and type) on
 * a worker thread, then plays the stream URL with Android's MediaPlayer. Every public method may
 * be called from any thread; view and MediaPlayer work runs on the main looper and the listener
 * is called there. Each createView starts a new session: whatever a superseded session still
 * reports is dropped.
 *
 * Times given to timeCounterChanged and taken by seekTo are in seconds; the total is 0 for a
 * live channel.
 */
public class Player implements IPlayer {

	private static final String TAG = "Player";

	private static final String TYPE_LIVE = "live";
	private static final String TYPE_RECORDED = "recorded";

	/** Period of timeCounterChanged. */
	private static final int TICK_MS = 1000;

	// MediaPlayer codes, named here since some are hidden in older SDKs
	private static final int MEDIA_INFO_BUFFERING_START = 701;
	private static final int MEDIA_INFO_BUFFERING_END = 702;
	private static final int MEDIA_INFO_AUDIO_NOT_PLAYING = 804;
	private static final int MEDIA_INFO_VIDEO_NOT_PLAYING = 805;
	private static final int MEDIA_ERROR_IO = -1004;
	private static final int MEDIA_ERROR_MALFORMED = -1007;
	private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
	private static final int MEDIA_ERROR_TIMED_OUT = -110;

	private final Context mContext;
	private final ViewGroup mRoot;
	private final IPlayerListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Raised by every createView and destroyView; a session lives while it holds the latest. */
	private final AtomicInteger mGeneration = new AtomicInteger();

	/** The current session; touched on the main thread only. */
	private Session mSession;

	public Player(Context context, ViewGroup root, IPlayerListener listener) {
		mContext = context;
		mRoot = root;
		mListener = listener;
	}

	public void createView(final Channel channel) {
		final int generation = mGeneration.incrementAndGet();
		runOnMain(new Runnable() {
			public void run() {
				closeSessionsUpTo(generation);
				if (generation != mGeneration.get()) {
					return; // a later createView or destroyView came in meanwhile
				}
				mSession = new Session(generation, channel);
				mSession.open();
			}
		});
	}

	public void destroyView() {
		final int generation = mGeneration.incrementAndGet();
		runOnMain(new Runnable() {
			public void run() {
				closeSessionsUpTo(generation);
			}
		});
	}

	public void togglePause() {
		runOnMain(new Runnable() {
			public void run() {
				if (mSession != null) {
					mSession.togglePause();
				}
			}
		});
	}

	public void seekTo(final int time) {
		runOnMain(new Runnable() {
			public void run() {
				if (mSession != null) {
					mSession.seekTo(time);
				}
			}
		});
	}

	private void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mHandler.post(task);
		}
	}

	/** Closes the current session if no later call than the given one opened it. */
	private void closeSessionsUpTo(int generation) {
		if (mSession != null && mSession.mId <= generation) {
			mSession.close();
			mSession = null;
		}
	}

	/** What the service tells about a channel's stream. */
	private static class StreamInfo {
		boolean online;
		String url;
		int viewers;
		int uniqueViewers;
	}

	/**
	 * One channel's playback, from the lookup to destroyView. Its methods run on the main
	 * thread, except lookup.
	 */
	private class Session implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
			MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener {

		final int mId;
		final Channel mChannel;
		final boolean mLive;
		SurfaceView mSurface;
		boolean mSurfaceReady;
		MediaPlayer mMediaPlayer;
		boolean mPrepared;
		boolean mBuffering;
		boolean mFinished;
		int mLastProgress = -1;
		int mLastTime = -1;

		private final Runnable mTick = new Runnable() {
			public void run() {
				if (isCurrent() && mPrepared && !mFinished) {
					reportTime();
					mHandler.postDelayed(this, TICK_MS);
				}
			}
		};

		Session(int generation, Channel channel) {
			mId = generation;
			mChannel = channel;
			mLive = channel.getType() != Channel.ChannelType.RECORDED;
		}

		boolean isCurrent() {
			return mSession == this && Player.this.mGeneration.get() == mId;
		}

		void open() {
			mSurface = new SurfaceView(mContext);
			mSurface.getHolder().addCallback(this);
			mRoot.addView(mSurface, centeredParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			Thread lookup = new Thread(new Runnable() {
				public void run() {
					lookup();
				}
			}, "velbedex-lookup-" + mId);
			lookup.setDaemon(true);
			lookup.start();
		}

		/** Worker thread: asks the service for the stream, then hands over to the main thread. */
		void lookup() {
			AmfObject args = new AmfObject();
			args.chain_double("id", mChannel.getId() != null ? mChannel.getId().intValue() : 0);
			args.chain_string("type", mLive ? TYPE_LIVE : TYPE_RECORDED);

			PlaybackError error = null;
			final StreamInfo info = new StreamInfo();
			try {
				AmfObject result = PlayerService.call(PlayerService.CMD_GET_STREAM, args);
				info.online = PlayerService.bool(result, "online");
				info.url = PlayerService.string(result, "url");
				info.viewers = (int) PlayerService.number(result, "viewers", 0);
				info.uniqueViewers = (int) PlayerService.number(result, "uniqueViewers", 0);
			} catch (PlayerService.ServiceException e) {
				Log.w(TAG, "stream lookup for channel " + mChannel.getId() + ": " + e.getMessage());
				switch (e.kind) {
				case PlayerService.ServiceException.NOT_FOUND:
					// an id with no live broadcast behind it is, to a viewer, an offline channel
					error = mLive ? PlaybackError.ChannelOffline : PlaybackError.MissingVideo;
					break;
				case PlayerService.ServiceException.CONNECTION:
					error = PlaybackError.ConnectionError;
					break;
				default:
					error = PlaybackError.GatewayError;
				}
			}

			final PlaybackError failure = error;
			mHandler.post(new Runnable() {
				public void run() {
					if (!isCurrent()) {
						return;
					}
					if (failure != null) {
						fail(failure);
					} else {
						play(info);
					}
				}
			});
		}

		void play(StreamInfo info) {
			mListener.onViewerCountChanged(info.viewers, info.uniqueViewers);
			if (!isCurrent()) {
				return;
			}
			if (!info.online || info.url == null || info.url.length() == 0) {
				fail(mLive ? PlaybackError.ChannelOffline : PlaybackError.MissingVideo);
				return;
			}

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			try {
				mMediaPlayer.setDataSource(info.url);
			} catch (IOException e) {
				Log.w(TAG, "cannot open " + info.url, e);
				fail(PlaybackError.ConnectionError);
				return;
			} catch (RuntimeException e) {
				// IllegalArgumentException or SecurityException: the address given is unusable
				Log.w(TAG, "cannot play " + info.url, e);
				fail(PlaybackError.GatewayError);
				return;
			}
			if (mSurfaceReady) {
				mMediaPlayer.setDisplay(mSurface.getHolder());
			}
			mBuffering = true;
			progress(0);
			if (!isCurrent()) {
				return;
			}
			mMediaPlayer.prepareAsync();
		}

		void progress(int percent) {
			percent = Math.max(0, Math.min(100, percent));
			if (percent != mLastProgress) {
				mLastProgress = percent;
				mListener.bufferingProgress(percent);
			}
		}

		void reportTime() {
			int time = mMediaPlayer.getCurrentPosition() / 1000;
			if (time != mLastTime) {
				mLastTime = time;
				mListener.timeCounterChanged(time, mLive ? 0 : Math.max(0, mMediaPlayer.getDuration() / 1000));
			}
		}

		void togglePause() {
			if (mMediaPlayer == null || !mPrepared || mFinished) {
				return;
			}
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			} else {
				mMediaPlayer.start();
			}
		}

		void seekTo(int time) {
			if (mLive || mMediaPlayer == null || !mPrepared || mFinished) {
				return;
			}
			mMediaPlayer.seekTo(Math.max(0, time) * 1000);
			mLastTime = -1;
		}

		/** Stops playback and reports the error; the view stays until destroyView. */
		void fail(PlaybackError error) {
			stopPlayer();
			mFinished = true;
			mListener.onPlaybackError(error);
		}

		void stopPlayer() {
			mHandler.removeCallbacks(mTick);
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			mPrepared = false;
		}

		void close() {
			stopPlayer();
			mFinished = true;
			if (mSurface != null) {
				mSurface.getHolder().removeCallback(this);
				mRoot.removeView(mSurface);
				mSurface = null;
			}
		}

		ViewGroup.LayoutParams centeredParams(int width, int height) {
			if (mRoot instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				return params;
			}
			if (mRoot instanceof FrameLayout) {
				return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
			}
			return new ViewGroup.LayoutParams(width, height);
		}

		/** Sizes the surface to the largest box of the movie's shape that fits the root. */
		void fitSurface(int videoWidth, int videoHeight) {
			int rootWidth = mRoot.getWidth();
			int rootHeight = mRoot.getHeight();
			if (rootWidth <= 0 || rootHeight <= 0) {
				return; // not laid out yet: the surface keeps filling the root
			}
			int width = rootWidth;
			int height = (int) ((long) rootWidth * videoHeight / videoWidth);
			if (height > rootHeight) {
				height = rootHeight;
				width = (int) ((long) rootHeight * videoWidth / videoHeight);
			}
			mSurface.setLayoutParams(centeredParams(width, height));
		}

		// SurfaceHolder.Callback

		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceReady = true;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceReady = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}

		// MediaPlayer listeners; the MediaPlayer was made on the main thread, so they run there

		public void onPrepared(MediaPlayer mp) {
			if (!isCurrent() || mp != mMediaPlayer) {
				return;
			}
			mPrepared = true;
			mBuffering = false;
			progress(100);
			if (!isCurrent()) {
				return;
			}
			mMediaPlayer.start();
			mListener.onResumePlayback();
			mListener.pauseEnabled();
			if (!isCurrent()) {
				return;
			}
			int width = mMediaPlayer.getVideoWidth();
			int height = mMediaPlayer.getVideoHeight();
			if (width > 0 && height > 0) {
				onVideoSizeChanged(mMediaPlayer, width, height);
			}
			if (isCurrent() && mPrepared) {
				mTick.run();
			}
		}

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (isCurrent() && mp == mMediaPlayer && mBuffering) {
				progress(percent);
			}
		}

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (!isCurrent() || mp != mMediaPlayer) {
				return false;
			}
			switch (what) {
			case MEDIA_INFO_BUFFERING_START:
				if (!mBuffering) {
					mBuffering = true;
					mLastProgress = -1;
					mListener.onBufferUnderrun();
				}
				return true;
			case MEDIA_INFO_BUFFERING_END:
				if (mBuffering) {
					mBuffering = false;
					mListener.onResumePlayback();
				}
				return true;
			case MEDIA_INFO_AUDIO_NOT_PLAYING:
				mListener.onCodecError(true, false);
				return true;
			case MEDIA_INFO_VIDEO_NOT_PLAYING:
				mListener.onCodecError(false, true);
				return true;
			default:
				return false;
			}
		}

		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if (!isCurrent() || mp != mMediaPlayer || width <= 0 || height <= 0 || mSurface == null) {
				return;
			}
			fitSurface(width, height);
			mListener.setMovieGeometry(width, height, mSurface);
		}

		public void onCompletion(MediaPlayer mp) {
			if (!isCurrent() || mp != mMediaPlayer || mFinished) {
				return;
			}
			reportTime();
			stopPlayer();
			mFinished = true;
			mListener.onVideoEnded();
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (!isCurrent() || mp != mMediaPlayer) {
				return true;
			}
			Log.w(TAG, "MediaPlayer error " + what + "/" + extra + " on channel " + mChannel.getId());
			PlaybackError error;
			switch (extra) {
			case MEDIA_ERROR_UNSUPPORTED:
				error = PlaybackError.UnknownCodec;
				break;
			case MEDIA_ERROR_MALFORMED:
				error = PlaybackError.FileFormatError;
				break;
			case MEDIA_ERROR_IO:
			case MEDIA_ERROR_TIMED_OUT:
			default:
				// a lost or failing stream: the caller may retry
				error = PlaybackError.ConnectionError;
			}
			fail(error);
			return true;
		}
	}
}
