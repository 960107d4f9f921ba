/*
 * Plays a block's video or audio URL in a VideoView inside a full-screen RelativeLayout, with a
 * custom control bar that hides itself. getViewLayout builds the view, or shows an error dialog
 * when the device is offline and the URL is not local; refreshView then either runs a pre-roll
 * script once or calls playVideo. For remote URLs, playVideo looks up redirects and the content
 * type on a background thread and loads the URI back on the UI thread. The prepared, completion
 * and error listeners send "play", "playbackSuccess", "playbackFailure" and "done" events to the
 * block. onPause and onResume save and restore the playback position, and a Handler drives both
 * the progress refresh and the control fade-out.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.VideoBlock;
import com.veldato.oxygen.oxygenlive.models.other.scripts.PlayVideoRhythmScript;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.ConnectionChangeReceiver;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.qualara.android.videoad.AdManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Formatter;
import java.util.Locale;

/**
 * Controller to play video files
 */
public class VideoController extends BlockViewController {

	private static final String CLASS_TAG = VideoController.class.getSimpleName();
	
	/** Content info type when streaming video **/
	private static final String CONTENT_LOCATION = "Location";
	private static final String CONTENT_TYPE = "Content-Type";
	/**
	 * Matched case-insensitively inside the remote Content-Type header; a match marks the stream
	 * as audio, which keeps the controls on screen and lets the back key pass through.
	 */
	private static final String CONTENT_TYPE_AUDIO = "audio";
	/**
	 * Prefix for local files: the URL's extension is stripped and the rest appended, so
	 * "intro.mp4" becomes this prefix plus "intro".
	 */
	private static final String LOCAL_VIDEO_PATH = "android.resource://com.veldato.oxygen.oxygenlive/raw/";

	/**
	 * Milliseconds the controls stay visible after the last interaction (4000).
	 */
	private static final int sDefaultTimeout = 4 * (1000);
	
	/**
	 * the current video position so if the user wishes to toggle the quality and wants it
	 * to continue from where they left off
	 */
	private int mCurrentVidPos;
	
	/**
	 * The url that represents the video
	 */
	private String mUrl;
	
	/**
	 * The VideoView to display the video
	 */
	private VideoView mVideoView;
	
	/** The the root of the video view **/
	private RelativeLayout mRootFrame;
	
	/**
	 * Null until the first prepare; createControllerView uses that null to inflate the control bar
	 * only once.
	 */
	private RelativeLayout mControlLayout;
	
	/** the activity containing the view **/
	private AppViewControllerActivity mContext;
	
	/**
	 * Set to a high quality of the video view should be high
	 */
	private Boolean mVideoQualityPreferenceHigh;

	private ImageButton mLeftImageButton;

	private ImageButton mRightImageButton;

	private ImageButton mPauseButton;

	private ImageButton mFfwdButton;

	private ImageButton mRewButton;

	private ProgressBar mProgress;

	private TextView mEndTime;

	private TextView mCurrentTime;

	/**
	 * Reused by stringForTime, which clears it before each format because the Formatter appends to
	 * it.
	 */
	private StringBuilder mFormatBuilder;

	private Formatter mFormatter;

	/**
	 * Message codes handled by mHandler: FADE_OUT hides the controls, and SHOW_PROGRESS refreshes
	 * the progress bar and reschedules itself.
	 */
	private static final int FADE_OUT = 1;
	
	private static final int SHOW_PROGRESS = 2;

	/** Informs if controls are being shown or not **/
	private boolean mIsShowingControl;
	
	/**
	 * True while the user drags the seek bar; setProgress and the progress loop stop updating so
	 * they do not move the thumb under the finger.
	 */
	private boolean mDragging;

	/** Indicates if video is prepared for playing or not */
	private boolean mVideoPrepared;
	
	/** Refresh and fade controls */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pos;
			switch (msg.what) {
			case FADE_OUT:
				hideControls();
				break;

			case SHOW_PROGRESS:
				pos = setProgress();
				if (!mDragging && mIsShowingControl && mVideoView.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Reschedules at the next whole second of playback: at position 3250 ms the
					// delay is 750 ms, so the time text ticks at 4000 ms. The loop stops once the
					// user drags, the controls are hidden or playback stops, and showControls
					// restarts it.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};
	
	protected boolean mIsBackPressed;
	
	/** Holds the current loading layer id when video is playing. */
	private String mLoadingLayerId;
	
	/**
	 * Set only after a remote lookup finds "audio" in Content-Type; playVideo resets it to false
	 * on every load.
	 */
	private boolean mIsAudioMimeType;

	
	/**
	 * Set by onPause. onResume resumes playback only when this is set, and refreshView does not
	 * start playback while it is set.
	 */
	private boolean mIsPaused;

	/**
	 * Cleared by the first refreshView after the pre-roll script runs; while it is set, onResume
	 * does nothing.
	 */
	private boolean mShouldRunRhythmPreRoll;

	/** Incremented on every load so a late remote lookup does not replace a newer video */
	private int mPlayRequest;

	/** Position the quality toggle's reload seeks back to once a remote lookup has loaded it */
	private int mSeekOnLoad;
	
	public VideoController(Block block) {
		super(block);
		VideoBlock videoBlock = (VideoBlock)this.block;
		// The pre-roll is requested only when the block has an app id. The loading layer id may be
		// null, in which case no loading layer is shown.
		if (videoBlock.getRhythmAppId() != null) {
			mShouldRunRhythmPreRoll = true;
		}
		mLoadingLayerId = videoBlock.getLoadingLayer();
	}

	@Override
	public Class getBlockClass() {
		return VideoBlock.class;
	}

	@Override
	public VideoBlock getBlock() {
		return (VideoBlock)block;
	}

	@Override
	public View getViewLayout(final AppViewControllerActivity context) {
		View view = null;

		String videoUrl = getVideoUrl();

		/*Make sure that that the device is connected to set the video*/
		if ((TextUtils.isEmpty(videoUrl) || !Util.isLocalFileURL(videoUrl)) 
					&& !Util.hasInternetConnection()) {

			// Offline with an empty or remote URL: nothing is built and the method returns null.
			// The dialog's OK logs a failure and sends "playbackFailure" and then "done".
			AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.media_error_title)
			.setMessage(R.string.media_error_msg)
			.setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					TrackingMgr.getInstance().logVideo(mUrl, getBlock().getReportingValue(), "failure");
					boolean isEventHandled = block.handleEvent(context, "playbackFailure");
					if(block != null)
						isEventHandled = block.handleEvent(context, "done");
					if(!isEventHandled)
						context.finish();
				}
			}).setCancelable(false).create();

			context.showDialog(MediaError, dialog);

		} else {
			
			// Register that this block can be backed out of
			context.setBackBlock(this.block);
			// Must be set before createVideoView, which builds the VideoView with this context.
			mContext = context;
			
			context.addCallbackController(this);
			final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// Taps are ignored until the video is prepared. When removeAllLayers returns
					// true, the tap is used up and the controls are not toggled.
					if (mVideoPrepared) {
						if (!context.removeAllLayers()) {
							if (mIsShowingControl) {
								hideControls();
							} else {
								showControls();
							}
						}
					}
					return true;
				}
			});

			mRootFrame = new RelativeLayout(context);
			
			//Set the background
			setLayoutBackground(context, mRootFrame, block);
			mRootFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			mRootFrame.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					// Returning true consumes the down event, so the detector keeps receiving the
					// rest of the gesture up to the up event that onSingleTapUp needs.
					return true;
				}
			});

			// mRootFrame must exist first, because createVideoView adds the VideoView to it.
			createVideoView();

			view = mRootFrame;
		}

		return view;
	}

	@Override
	public void refreshView() {
		// The first call runs the pre-roll script with the block's attributes instead of playing.
		// Later calls, such as the one from onResume or from the quality toggle, load the video
		// unless the controller is paused.
		if (this.mShouldRunRhythmPreRoll) {
			this.mShouldRunRhythmPreRoll = false;
			VideoBlock videoBlock = getBlock();
			PlayVideoRhythmScript playScript = new PlayVideoRhythmScript();
			playScript.putAttribute("app_id", videoBlock.getRhythmAppId());
			playScript.putAttribute("identifier", videoBlock.getIdentifier());
			playScript.putAttribute("thumbnail", videoBlock.getThumbnail());
			playScript.putAttribute("video_name", videoBlock.getVideoName());
			playScript.exec(mContext);
		} else if (!mIsPaused) {
			String videoUrl = getVideoUrl();
			playVideo(videoUrl);

			//Log the start of the video
			TrackingMgr.getInstance().logVideoStart(videoUrl, getBlock().getReportingValue());
		}
	}

	private String getVideoUrl() {
		// Caches the URL in mUrl, which the tracking calls in the dialog and completion listeners
		// read.
		mUrl = getBlock().getVideoUrl();
		return this.mUrl;
	}
	
	@Override
	public void onPause() {
		mIsPaused = true;
		if (mVideoView != null) {
			// The position is read again after pause so that mCurrentVidPos holds the point where
			// playback actually stopped.
			mCurrentVidPos = mVideoView.getCurrentPosition();
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				mCurrentVidPos = mVideoView.getCurrentPosition();
			}
		}
		// Hiding the controls also removes pending progress messages, so the refresh loop does not
		// run while paused.
		hideControls();
	}
	
	@Override
	public void onResume() {
		
		// Handle Rhythm pre-roll ad interruption. If an interruption occurred
		// then finish the activity
		if (!mShouldRunRhythmPreRoll) {
			// An interrupted ad finishes the activity instead of resuming.
			if (!AdManager.isAdInterrupted()) {
				if (mVideoView != null && mIsPaused && !mVideoView.isPlaying()) {
					// Cleared before refreshView, which would otherwise skip starting playback
					// while paused.
					mIsPaused = false;
					// With a saved position, playback resumes in place behind the loading layer.
					// With position 0, refreshView reloads the video from the start.
					if (mCurrentVidPos > 0) {
						if (mLoadingLayerId != null) {
							mContext.removeAllLayers();
							mContext.addLayer(mLoadingLayerId);
						}
						if (mCurrentVidPos != mVideoView.getCurrentPosition()) {
							mVideoView.seekTo(mCurrentVidPos);
						}
						mVideoView.start();
						// The loading layer is removed here only if start took effect at once;
						// otherwise onPrepared removes it.
						if (mVideoView.isPlaying()) {
							mContext.removeLayer(mLoadingLayerId);
						}
					} else {
						refreshView();
					}
				}
			} else {
				mContext.finish();
			}
		}
	}

	protected void createVideoView(){
		mVideoView = new VideoView(mContext);

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and the completion listener is not called for this error.
				if(mVideoView != null && mVideoView.isPlaying())
					mVideoView.stopPlayback();

				AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.media_error_title)
				.setMessage("There was an issue playing back the video.")
				.setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						TrackingMgr.getInstance().logVideo(mUrl, getBlock().getReportingValue(), "failure");
						boolean isEventHandled = block.handleEvent(mContext, "playbackFailure");
						if(block != null)
							isEventHandled = block.handleEvent(mContext, "done");

						if(!isEventHandled)
							mContext.finish();
					}
				}).setCancelable(false).create();

				mContext.showDialog(1234567, dialog);

				return true;
			}

		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// Completion logs success, then sends "playbackSuccess" followed by "done".
				hideControls();

				//Set complete status
				TrackingMgr.getInstance().logVideo(mUrl, getBlock().getReportingValue(), "success");

				//Handle playbackSuccess
				block.handleEvent(mContext, "playbackSuccess");

				//Handle done
				if(block != null)
					block.handleEvent(mContext, "done");
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				block.handleEvent(mContext, "play");
				if (mLoadingLayerId != null) {
					mContext.removeLayer(mLoadingLayerId);
				}
				
				// The control bar is inflated here rather than in getViewLayout, so it exists only
				// once media is prepared.
				createControllerView();
				if (!getBlock().showControlsNone()) {
					// The quality preference is chosen only once while it is still null: a stored
					// "vidquality" value wins, otherwise a high-speed connection means high
					// quality.
					if (mVideoQualityPreferenceHigh == null && getBlock().shouldDisplayToggleVideoQualityButton()) {
						String quality = DictMgr.getInstance().getDictValueForKey("vidquality");
						if (quality != null) {
							mVideoQualityPreferenceHigh = Util.getBool(quality);
						} else {
							if (ConnectionChangeReceiver.isHighSpeedConnection()) {
								mVideoQualityPreferenceHigh = true;
							} else {
								mVideoQualityPreferenceHigh = false;
							}
						}
					}
					toggleVideoButton();
				}
				// Set before start so that taps can toggle the controls from now on. The controls
				// appear 50 ms after start through a post on the view.
				mVideoPrepared = true;
				mVideoView.start();
				mVideoView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showControls();
					}
				}, 50);
			}

		});

		mVideoView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Back is consumed only to hide visible controls for video. With audio, or with
				// the controls hidden, the key passes on.
				if (mIsShowingControl && KeyEvent.KEYCODE_BACK == keyCode
						&& event.getRepeatCount() == 0 && !mIsAudioMimeType) {
					hideControls();
					handled = true;
				}
				return handled;
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		mRootFrame.addView(mVideoView, params);
	}

	protected void createControllerView() {
		// Returns early when the block has no controls or the bar already exists, so a reload
		// through the quality toggle reuses the same layout.
		if (getBlock().showControlsNone() || mControlLayout != null) {
			return;
		}
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mControlLayout = (RelativeLayout)inflate.inflate(R.layout.video_controller_layout, null);

		mRootFrame.addView(mControlLayout);

		//Set the toggle video quality button listener
		if (getBlock().shouldDisplayToggleVideoQualityButton()) {
			View v = mControlLayout.findViewById(R.id.video_toggle_lq);
			// Both toggle buttons share one listener; toggleVideoButton decides which one is
			// visible.
			v.setOnClickListener(this.mToggleVideoListener);
			v = mControlLayout.findViewById(R.id.video_toggle_hq);
			v.setOnClickListener(this.mToggleVideoListener);
		}
		
		initControllerView(mControlLayout);
	}

	private void playVideo(String url){
		if(mVideoView != null) {
			// The loading layer is shown before the load, and onPrepared removes it.
			if (mLoadingLayerId != null) {
				mContext.addLayer(mLoadingLayerId);
			}
			mVideoView.stopPlayback();
			// Each call takes a new request number. If two loads overlap, as request 1 and request
			// 2, a lookup result for 1 that arrives after 2 has started is dropped.
			final int request = ++mPlayRequest;
			// Captured now because the quality toggle resets mSeekOnLoad to 0 as soon as
			// refreshView returns, while the lookup is still running.
			final int seekPosition = mSeekOnLoad;
			mIsAudioMimeType = false;
			// A local URL is mapped to a raw resource and loaded at once, with no network lookup.
			if(!TextUtils.isEmpty(url) && Util.isLocalFileURL(url)){
				String videoPath = url.substring(0, url.lastIndexOf("."));
				videoPath = LOCAL_VIDEO_PATH + videoPath;
				url = videoPath;
			}else{
				if (getBlock().usesAkamai()) {
					// Token authentication is to be used
					url = Util.getAkamaiTokenUrl(mContext, url);
				}
				final String requestUrl = url;
				final boolean usesAkamai = getBlock().usesAkamai();
				// The header lookup runs off the UI thread; the video is loaded back on it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = requestUrl;
						boolean isAudioMimeType = false;
						HttpURLConnection connection = null;
						/*grab redirect urls as needed*/
						try
						{
							URL site = new URL(url);
							connection = (HttpURLConnection) site.openConnection();
							connection.connect();
							//read the headers so that getURL() reflects any redirect
							connection.getHeaderFields();
							URL siteUrl = connection.getURL();

							// When the connection ended at a different URL after following a
							// redirect, that final URL is played.
							if(siteUrl  != null && !siteUrl.toExternalForm().equals(url)) {
								//in case of basic redirects/etc
								url = siteUrl.toExternalForm();
							}else {
								// In token mode with no followed redirect, a Location header, if
								// present, replaces the URL. Otherwise Content-Type is checked for
								// audio.
								if (usesAkamai) {
									String firstRedirectUrl = connection.getHeaderField(CONTENT_LOCATION);

									if (firstRedirectUrl != null) {
										url = firstRedirectUrl;
									}
								} else {
									String videoContentType = connection.getHeaderField(CONTENT_TYPE);
									if (null != videoContentType) {
										if (videoContentType.toLowerCase().contains(CONTENT_TYPE_AUDIO)) {
											isAudioMimeType = true;
										}
									}
								}
							}

							connection.disconnect();
							connection = null;
						}catch (Exception e) {
							// On any failure the URL requested stays in use and the content is
							// treated as video.
							LogMgr.warn(CLASS_TAG, "[Exception: " + e.getMessage() + "] Head info could not be retrieved for: " + url);
						} finally  {
							if (connection != null) {
								connection.disconnect();
								connection = null;
							}
						}
						final String resolvedUrl = url;
						final boolean resolvedAudio = isAudioMimeType;
						mVideoView.post(new Runnable() {
							@Override
							public void run() {
								// Applied only if no newer load began during the lookup.
								if (request == mPlayRequest) {
									mIsAudioMimeType = resolvedAudio;
									loadVideoUri(resolvedUrl);
									// seekPosition is 0 for normal loads, so playback starts at
									// the beginning; a quality reload passes the saved position
									// instead.
									mVideoView.seekTo(seekPosition);
								}
							}
						});
					}
				}).start();
				return;
			}
			loadVideoUri(url);
		}
	}

	private void loadVideoUri(String url) {
		Uri video = Uri.parse(url);
		// Preparation is asynchronous; the OnPreparedListener then starts playback.
		mVideoView.setVideoURI(video);
		if(LogMgr.isLoggable(Log.INFO)){
			LogMgr.info(CLASS_TAG, String.format("Video Url requested %s", url));
		}
	}
	
	private void hideControls() {
		// Does nothing when the controls are already hidden. Removing SHOW_PROGRESS stops the
		// refresh loop.
		if (mIsShowingControl) {
			mHandler.removeMessages(SHOW_PROGRESS);
			if (mControlLayout != null) {
				mControlLayout.setVisibility(View.GONE);
			}
			mIsShowingControl = false;
		}
	}
	
	private void showControls() {
		showControls(sDefaultTimeout);
	}
	
	private void showControls(int sTimeout) {
		// Refreshes the progress and the pause icon, shows the bar, starts the progress loop and
		// schedules a fade-out that replaces any earlier one.
		if(!getBlock().showControlsNone()) {
			setProgress();
			updatePausePlay();
			if (!mIsShowingControl) {
				if (mControlLayout != null) {
					mControlLayout.setVisibility(View.VISIBLE);
				}
				mIsShowingControl = true;
			}
			mHandler.sendEmptyMessage(SHOW_PROGRESS);

			//Check if it's an audio player, if so, don't hide the controller view and return
			if(mIsAudioMimeType) {
				// Audio skips the fade-out, so its controls stay visible.
				return;
			}

			Message msg = mHandler.obtainMessage(FADE_OUT);
			// Removes only pending fade messages; the message just obtained is not queued yet, so
			// it is not removed.
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, sTimeout);
		}
	}

	private void initControllerView(View v) {
		// hide the playback buttons when only volume controls are shown
		boolean showVolume = getBlock().showControlsVolume();
		//left buttons
		mLeftImageButton = (ImageButton) v.findViewById(R.id.leftimage);
		if (showVolume) {
			mLeftImageButton.setVisibility(View.GONE);
		} else if (mLeftImageButton != null) {
			String image = getBlock().getLeftButtonImage();
			// A side button is shown only when the block gives an image path. A tap sends
			// "tapLeft" or "tapRight" and hides the controls.
			if (image != null) {
				mLeftImageButton.setImageBitmap(AppImage.getImageWithPath(image));
				mLeftImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						VideoController.this.getBlock().handleEvent(mContext, "tapLeft");
						hideControls();
					}
				});
			} else {
				mLeftImageButton.setVisibility(View.GONE);
			}
		}
		//right buttons
		mRightImageButton = (ImageButton) v.findViewById(R.id.rightimage);
		if (showVolume) {
			mRightImageButton.setVisibility(View.GONE);
		} else if (mRightImageButton != null) {
			String image = getBlock().getRightButtonImage();
			if (image != null) {
				mRightImageButton.setImageBitmap(AppImage.getImageWithPath(image));
				mRightImageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getBlock().handleEvent(mContext, "tapRight");
						hideControls();

					}
				});
			} else {
				mRightImageButton.setVisibility(View.GONE);
			}
		}

		mPauseButton = (ImageButton) v.findViewById(R.id.pause);
		if (showVolume) {
			mPauseButton.setVisibility(View.GONE);
		} else if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}


		mFfwdButton = (ImageButton) v.findViewById(R.id.ffwd);
		if (showVolume) {
			mFfwdButton.setVisibility(View.GONE);
		} else if (mFfwdButton != null) {
			mFfwdButton.setOnClickListener(mFfwdListener);
		}

		mRewButton = (ImageButton) v.findViewById(R.id.rew);
		if (showVolume) {
			mRewButton.setVisibility(View.GONE);
		} else if (mRewButton != null) {
			mRewButton.setOnClickListener(mRewListener);
		}

		mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);

			}
			// Progress is kept in thousandths of the duration: 30 s into a 120 s video is 250.
			mProgress.setMax(1000);
		}

		mEndTime = (TextView) v.findViewById(R.id.time);
		mCurrentTime = (TextView) v.findViewById(R.id.time_current);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		long duration;

		public void onStartTrackingTouch(SeekBar bar) {
			// Keeps the controls visible for an hour so they do not fade during a drag;
			// onStopTrackingTouch restores the normal timeout.
			showControls(60 * 60 * 1000); // 1 hour

			duration = mVideoView.getDuration();

		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromtouch) {
			if (!fromtouch) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			mDragging = true;


			duration = mVideoView.getDuration();
			// Maps thousandths back to milliseconds: duration 120000 and progress 250 give 30000.
			// Each move seeks at once.
			long newposition = (duration * progress) / 1000L;
			mVideoView.seekTo( (int) newposition);
			if (mCurrentTime != null)
				mCurrentTime.setText(stringForTime( (int) newposition));
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// Cleared first, because setProgress does nothing while dragging.
			mDragging = false;
			setProgress();
			updatePausePlay();
			showControls();

		}
	};

	private void updatePausePlay() {
		if (mControlLayout != null) {
			ImageButton button = (ImageButton) mControlLayout.findViewById(R.id.pause);

			if (button != null) {
				// Shows the pause icon while playing and the play icon otherwise.
				if (mVideoView.isPlaying()) { 
					button.setImageResource(android.R.drawable.ic_media_pause); 
				} else {
					button.setImageResource(android.R.drawable.ic_media_play);
				}
			}
		}
	}

	private void doPauseResume() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		updatePausePlay();
	}

	private int setProgress() {
		int position = 0;
		// Returns 0 without touching any view when there is no VideoView or a drag is in progress.
		if (mVideoView == null || mDragging) {
			return position;
		}

		position = mVideoView.getCurrentPosition();
		int duration = mVideoView.getDuration();
		if (mProgress != null) {
			// When the duration is not positive (unknown), the main progress is left unchanged.
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mProgress.setProgress( (int) pos);
			}
			int percent = mVideoView.getBufferPercentage();
			// The buffer percentage is scaled to the same thousandths: 40% becomes 400.
			mProgress.setSecondaryProgress(percent * 10);
		}

		if (mEndTime != null)
			mEndTime.setText(stringForTime(duration));
		if (mCurrentTime != null)
			mCurrentTime.setText(stringForTime(position));

		// Returned so the handler can line the next refresh up with a whole second.
		return position;
	}

	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
			showControls();
		}
	};

	private View.OnClickListener mRewListener = new View.OnClickListener() {
		public void onClick(View v) {
			int pos = mVideoView.getCurrentPosition();
			// Steps back 5 s, then refreshes the bar and restarts the fade timeout.
			pos -= 5000; // milliseconds
			mVideoView.seekTo(pos);
			setProgress();
			showControls();
		}
	};

	private View.OnClickListener mFfwdListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = mVideoView.getCurrentPosition();
			// Steps forward 15 s.
			pos += 15000; // milliseconds
			mVideoView.seekTo(pos);
			setProgress();
			showControls();
		}

	};

	private String stringForTime(int timeMs) {
		// 3725000 ms gives 3725 s, shown as "1:02:05"; 65000 ms is shown as "01:05" because the
		// hour is left out when it is zero.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
	
	private View.OnClickListener mToggleVideoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mVideoQualityPreferenceHigh = !mVideoQualityPreferenceHigh;
			
			// Persists the choice as "1" or "0" under "vidquality", which onPrepared reads on
			// later plays.
			DictMgr.getInstance().setDictValue("vidquality", (mVideoQualityPreferenceHigh ? "1" : "0"));
			
			// toggleVideoButton also stores the current position in mCurrentVidPos, which the
			// reload below uses.
			toggleVideoButton();
			
			if (mVideoView != null) {
				// A remote reload seeks to the saved position once its lookup finishes. The field
				// is reset to 0 right away so later loads start at the beginning.
				mSeekOnLoad = mCurrentVidPos;
				refreshView();
				mSeekOnLoad = 0;
				hideControls();
				mVideoView.seekTo(mCurrentVidPos);
			}
		}
	};
	
	/**
	 * Shows the high or low quality toggle button matching the current preference;
	 * both stay hidden when no preference is set or the block does not display the toggle
	 */
	private void toggleVideoButton() {
		VideoBlock videoBlock = this.getBlock();
		int videoLowBtnVis = View.GONE;
		int videoHiBtnVis = View.GONE;
		if (this.mVideoQualityPreferenceHigh != null && videoBlock.shouldDisplayToggleVideoQualityButton()) {
			if (mVideoView != null) {
				// Saves the position before any reload, so the quality toggle can continue from
				// here.
				mCurrentVidPos = mVideoView.getCurrentPosition();
			}
			
			if (mVideoQualityPreferenceHigh) {
				videoHiBtnVis = View.VISIBLE;
			} else {
				videoLowBtnVis = View.VISIBLE;
			}
		}
		View v = mControlLayout.findViewById(R.id.video_toggle_hq);
		v.setVisibility(videoHiBtnVis);
		v = mControlLayout.findViewById(R.id.video_toggle_lq);
		v.setVisibility(videoLowBtnVis);
	}

	/**
	 * Id passed to showDialog for the offline error dialog.
	 */
	private static final int MediaError = 123456;

}
