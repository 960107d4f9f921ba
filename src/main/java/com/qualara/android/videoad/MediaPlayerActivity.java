package com.qualara.android.videoad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualara.android.videoad.internal.AdController;
import com.qualara.android.videoad.internal.Element;
import com.qualara.android.videoad.internal.EpgEntity;
import com.qualara.android.videoad.internal.ParsedXmlResponse;
import com.qualara.android.videoad.internal.RhythmToast;
import com.qualara.android.videoad.internal.Server;
import com.qualara.android.videoad.internal.SimpleClipBumper;

import java.io.InputStream;
import java.net.URLDecoder;

/**
 * The heart of the video pipeline, it's responsible for fetching content, displaying video ads
 * and video content as well as displays click through actions for ads and co-branded content.
 */
public class MediaPlayerActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Scale applied to DIP/SP conversions and to the target density of the class path drawables.
	 */
	private static final float DENSITY_MULTIPLIER = 1.5f;

	/**
	 * Class Constants
	 */
	private static final String TAG = MediaPlayerActivity.class.getSimpleName();

	/**
	 * Folder on the class path that holds the drawable images.
	 */
	private static final String BASE_RES_DIR = "drawable/";

	/**
	 * Responsible for serving up all our video assets. Throughout the code this is only referred to
	 * as 'server'.
	 */
	private Server server;
	/**
	 * Allows resources to be loaded without using the Android resource ID system.
	 */
	private ClassLoader loader;
	/**
	 * The handler responsible for all the asynchronous calls in this class.
	 */
	private Handler handler;
	/**
	 * Used to draw the video to a frame.
	 */
	private SurfaceView mPreview;
	/**
	 * Holder corresponding to the {@link #mPreview}
	 */
	private SurfaceHolder holder;
	/**
	 * The main object responsible for rendering video.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * A second media player instance, prepared by {@link #prepareContentPlayer(String)}.
	 */
	private MediaPlayer mediaPlayerTwo;
	/**
	 * Flag specifying if this {@link MediaPlayerActivity} was to be resumed after being 'paused'.
	 */
	private boolean wasPaused;
	/**
	 * Specifies if playback was ongoing when onPause was called.
	 */
	private boolean wasPlayingWhenPaused;
	/**
	 * Specifies the position of the {@link #mediaPlayer} when it was paused. Used later upon resume
	 * to resume where we left off at.
	 */
	private int positionWhenPaused;
	/**
	 * The video Element used to cache any ATs,clicks,fires,etc..
	 */
	protected Element adResponse;
	/**
	 * Specifies if the current session had video playback completed of its own accord.
	 */
	private boolean playbackComplete;
	/**
	 * The wrapper for the content. Convenience method.
	 */
	private VideoControlsBean videoControls;
	/**
	 * Contains ads, controls the playback of ads.
	 */
	private AdController adController;
	/**
	 * Row of ad action buttons at the bottom of the screen.
	 */
	private LinearLayout adOverlayActionBox;
	/**
	 * Call button for ad.
	 */
	private ImageButton adOverlayCallBtn;
	/**
	 * Website button for the ad.
	 */
	private ImageButton adOverlayWebsiteBtn;
	/**
	 * Information button for the ad.
	 */
	private ImageButton adOverlayInfoBtn;
	/**
	 * The container that houses the 'Up Next' bar that comes up at the top of the screen.
	 */
	private ViewGroup adOverlayUpNextContainer;
	/**
	 * The containing frame who's child is placed up stage, above the video.
	 */
	private FrameLayout adOverlayHtmlContainer;
	/**
	 * The textview that displays the information with the 'Up Next' panel.
	 */
	private TextView adOverlayUpNext;
	/**
	 * The controls that affect the content player itself.
	 */
	private View controlPanel;
	/**
	 * The current releative position of this player. Used for seeking purposes.
	 */
	private int currentPosition;
	/**
	 * The amount of content that has be buffered to the current device.
	 */
	private int currentBuffer;
	/**
	 * The duration of the current clip.
	 */
	private int currentDuration;
	/**
	 * Flag marking if the current content playing is Rhythm Hosted or not.
	 */
	private boolean currentVideoIsRhythmHosted;
	/**
	 * The very last 'requestId' fetched from the AdServer.
	 */
	private String lastRequestId;
	/**
	 * This tells the player which clip id it is trying to download. Used to analytics purposes.
	 */
	private String currentContentUri;
	/**
	 * The name of the current video being played.
	 */
	private String singlePlayName;
	/**
	 * The image caption that goes along with the single play clip, shown by the bumper.
	 */
	private Bitmap singlePlayerImage;
	/**
	 * The ad targeting criteria for the current video.
	 */
	private String singlePlayerAdTargeting;
	/**
	 * The URL of the current clip being played.
	 */
	private String currentlyPlayingUrl;
	/**
	 * The main scrubber for navigating through the video.
	 */
	private SeekBar seekBar;
	/**
	 * The Android resource Id of the resource 'R.drawable.nnn' for the bumper.
	 */
	private int bumperResId;
	/**
	 * Loading dialog shown while the video buffers.
	 */
	private Dialog progress;
	/**
	 * The view presented when content is not buffered to the point of being drawn.
	 */
	private SimpleClipBumper simpleBumper;
	private float ratioDIPtoPX;
	private float ratioSPtoPX;
	/**
	 * The position the user last seeked to, -1 once the seek is done.
	 */
	private int nowSeekingPosition;
	private long sessionStartTime;
	private PowerManager.WakeLock mWakeLock;
	private int mVideoWidth;
	private int mVideoHeight;
	
	/**
	 * Minimum position jump, in ms, between two progress ticks for a seek to count as landed.
	 */
	private static final int MIN_SEEK_THRESHOLD = 100;
	
	/*
	 * Show and hide the clip browser
	 */
	void hideShowClipBrowser(boolean show, boolean hasVideoPlaybackAlreadyStarted) {
		// Only the control panel's visibility changes.
		if (show) {
			this.videoControls.show();
		} else {
			videoControls.hide();
		}
	}

	// NOTE: keep this a synchronized block!
	private synchronized void init() {
		// setup controls //
		initVideoControls();
	}

	/**
	 * The views used here are created in setupControlPanel, so this must run after it.
	 */
	private void initVideoControls() {
		/*
		 * We don't setup the Seekbar until the video is loaded
		 */
		seekBar.setOnSeekBarChangeListener(this);
		pauseBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		closeControlPanel.setOnClickListener(this);
		videoControls = new VideoControlsBean(playBtn, pauseBtn, seekBar, closeControlPanel,
				controlPanel, progressiveCounter, regressiveCounter);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mp.isPlaying()) {
			// Converts the buffered percent to ms on the clip timeline. For example, 30% of a
			// 200000 ms clip gives 60000.
			currentBuffer = (currentDuration * percent) / 100;
		}
	}

	private ImageButton pauseBtn, playBtn;
	private ImageView closeControlPanel; 
	private TextView progressiveCounter;
	private TextView regressiveCounter;

	@Override
	public void onClick(View v) {
		if (v == pauseBtn) {
			pauseVideoPlayback(true);
		} else if (v == playBtn) {
			if (mediaPlayer != null) {
				mediaPlayer.start();
				videoControls.updatePlayPauseButtons(false);
				handler.sendEmptyMessage(MyHandler.UPDATE_PROGRESS);
			}
		} else if (v == closeControlPanel) {
			hideShowClipBrowser(false, false);
		}
	}

	private void pauseVideoPlayback(boolean byUser) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			// The buttons are switched to the paused state even if the player was already paused.
			videoControls.updatePlayPauseButtons(true);
		}
	}

	public String getCurrentVideoTitle() {
		return singlePlayName;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		if (currentVideoIsRhythmHosted) {
			// Single Play Clip
			adController.ackFinishedContent();
			/*
			 * Ack that we're done
			 */
			ackVideo(adResponse, adController, true);
			playbackComplete = true;
			finish();
		} else {
			if (adResponse != null) {
				if (mediaPlayer != null) {
					// stop the old playback
					mediaPlayer.stop();
					// reset the multimedia player //
					mediaPlayer.reset();
				}
				// An ad has just finished. adResponse is cleared before play() so that the
				// content's own completion takes the final branch, which acks lastRequestId and
				// finishes.
				adController.ackAd();
				// reset current state
				adResponse = null;
				// remove old data so we don't double count //
				adController.clearOldData();
				// show the bumper
				simpleBumper.setupAndShow(singlePlayName, singlePlayerImage);
				if (currentContentUri != null) {
					play(currentContentUri);
				} else {
					finish();
				}
			} else {
				ackVideo(lastRequestId, true);
				playbackComplete = true;
				// Co-Brand
				finish();
			}
		}
	}

	/**
	 * Fetches from the system the necessary information in order to build an accurate DIP to PX
	 * conversion value.
	 */
	private void setupConversionRatios() {
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		ratioDIPtoPX = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dMetrics);
		// Both ratios are scaled by DENSITY_MULTIPLIER. For example, at a 1.0 dip ratio,
		// getPXFromDip(10) returns 15.
		ratioDIPtoPX *= DENSITY_MULTIPLIER;
		ratioSPtoPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
				dMetrics);
		ratioSPtoPX *= DENSITY_MULTIPLIER;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("MediaPlayerActivity.onCreate()");
		super.onCreate(savedInstanceState);
		setupConversionRatios();
		final String appId; 
		if(com.qualara.android.videoad.AdManager.isInTestMode()) {
			appId = "55";
		} else {
			appId = com.qualara.android.videoad.AdManager.getAppId();
		}
		// Without an app id (or test mode) the activity finishes before any views or server are
		// created.
		if(appId == null) {
			Log.e("Rhythm-Video-SDK", "You must first set an app Id or enable test mode to use the SDK");
			finish();
		} else {
		
			server = new Server(this, appId);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
			Window w = getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.screenBrightness = 1.0f;
			w.setAttributes(lp);
	
			// requestFeature must be called before setContentView.
			w.requestFeature(Window.FEATURE_NO_TITLE);
			handler = new MyHandler();
			this.loader = getClassLoader();
			// The intent must carry a "VIDEO_INFO" extra. Its fields are read here because
			// setupContentView uses bumperResId.
			VideoInfoObject currentVideo = (VideoInfoObject) getIntent().getParcelableExtra(
					"VIDEO_INFO");
			/*
			 * Get content url
			 */
			this.currentContentUri = currentVideo.getVideoIdentifier();
	
			/*
			 * get the title of the video
			 */
			this.singlePlayName = currentVideo.getVideoName();
			/*
			 * get the image
			 */
			this.singlePlayerImage = currentVideo.getThumbnail();
	
			/*
			 * Get the ad targeting
			 */
			this.singlePlayerAdTargeting = currentVideo.getTargetingCriteria();
	
			this.bumperResId = currentVideo.getBumperResId();
	
			this.playbackComplete = false;
			// init() wires listeners to views created by setupContentView, so it must follow it.
			setContentView(setupContentView());
			init();
		}
	}

	/**
	 * Children added later draw on top: surface, ad overlay, control layer, then the bumper.
	 * setupAdOverlay must run before the AdController constructor because it fills the overlay
	 * fields that are passed in.
	 */
	private View setupContentView() {
		// setup main frame that contains stage //
		FrameLayout mainFrame = new FrameLayout(this);
		ViewGroup.LayoutParams vglp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		mainFrame.setLayoutParams(vglp);
		// setup the 'flash like stage' //
		mPreview = new SurfaceView(this);
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		fllp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		mPreview.setLayoutParams(fllp);
		mainFrame.addView(mPreview);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// setup ad overlay //
		View adFrame = setupAdOverlay();
		// instantiate ad stuff //
		adController = new AdController(adFrame, server, adOverlayActionBox,
				adOverlayCallBtn, adOverlayWebsiteBtn, adOverlayInfoBtn,
				adOverlayUpNextContainer, adOverlayHtmlContainer, this);
		// setup control panel //
		LinearLayout linlay = new LinearLayout(this);
		fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		fllp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		linlay.setLayoutParams(fllp);
		linlay.setOrientation(LinearLayout.VERTICAL);
		linlay.setBackgroundColor(0x65000000);
		// add controlpanel to linlay //
		controlPanel = setupControlPanel();
		linlay.addView(controlPanel);
		// build full screen bumper //
		if (bumperResId != 0) {
			simpleBumper = new SimpleClipBumper(this, bumperResId);
		} else {
			simpleBumper = new SimpleClipBumper(this);
		}
		mainFrame.addView(adFrame);
		mainFrame.addView(linlay);
		mainFrame.addView(simpleBumper);
		return mainFrame;
	}

	private ViewGroup setupUpNextContainer() {
		FrameLayout frame = new FrameLayout(this);
		RelativeLayout.LayoutParams contParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		frame.setLayoutParams(contParams);
		frame.setBackgroundColor(0xffa7a7a7);
		// setup textview for the 'up next' //
		adOverlayUpNext = new TextView(this);
		FrameLayout.LayoutParams upNxtParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		upNxtParams.gravity = Gravity.CENTER_HORIZONTAL;
		adOverlayUpNext.setLayoutParams(upNxtParams);
		adOverlayUpNext.setBackgroundColor(0xffa7a7a7);
		adOverlayUpNext.setTypeface(adOverlayUpNext.getTypeface(), Typeface.BOLD);
		adOverlayUpNext.setTextColor(Color.BLACK);
		adOverlayUpNext.setPadding(getPXFromDip(10), getPXFromDip(3),
				getPXFromDip(10), getPXFromDip(3));
		adOverlayUpNext.setSingleLine(true);
		adOverlayUpNext.setEllipsize(TextUtils.TruncateAt.END);
		frame.addView(adOverlayUpNext);
		return frame;
	}

	private View setupAdOverlay() {
		// main linear layout that wraps the ad //
		RelativeLayout mainRelative = new RelativeLayout(this);
		ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mainRelative.setLayoutParams(vglp);
		mainRelative.setVisibility(View.GONE);
		// setup up 'up next' container //
		adOverlayUpNextContainer = setupUpNextContainer();
		mainRelative.addView(adOverlayUpNextContainer);
		adOverlayActionBox = new LinearLayout(this);
		adOverlayActionBox.setOrientation(LinearLayout.HORIZONTAL);
		// position the action box at the very very bottom of the screen
		RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		adOverlayActionBox.setLayoutParams(rllp1);
		adOverlayActionBox.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adOverlayWebsiteBtn = new ImageButton(this);
		adOverlayWebsiteBtn.setBackgroundDrawable(buildToggleButtonDrawable("video_website_ad_up.png",
				"video_website_ad_up", "video_website_ad_down.png", "video_website_ad_dn"));
		adOverlayWebsiteBtn
				.setPadding(getPXFromDip(30), adOverlayWebsiteBtn.getPaddingTop(), getPXFromDip(30),
						adOverlayWebsiteBtn.getPaddingBottom());
		// add padding for the image buttons
		adOverlayWebsiteBtn.setLayoutParams(adLayoutParams);
		adOverlayCallBtn = new ImageButton(this);
		adOverlayCallBtn.setBackgroundDrawable(buildToggleButtonDrawable("video_call_ad_up.png",
				"video_call_ad_up", "video_call_ad_down.png", "video_call_ad_dn"));
		adOverlayCallBtn.setPadding(getPXFromDip(30), adOverlayCallBtn.getPaddingTop(),
				getPXFromDip(30), adOverlayCallBtn.getPaddingBottom());
		adOverlayCallBtn.setLayoutParams(adLayoutParams);
		adOverlayHtmlContainer = new FrameLayout(this);
		FrameLayout.LayoutParams htmlAdLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		adOverlayHtmlContainer.setLayoutParams(htmlAdLayoutParams);
		adOverlayInfoBtn = new ImageButton(this);
		Drawable infoDrawable = getDrawable("video_info_button_up.png",
				"video_info_btn");
		adOverlayInfoBtn.setBackgroundDrawable(infoDrawable);
		adOverlayInfoBtn.setPadding(getPXFromDip(30),
				adOverlayInfoBtn.getPaddingTop(), getPXFromDip(30),
				adOverlayInfoBtn.getPaddingBottom());
		RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(
				infoDrawable.getIntrinsicWidth(),
				infoDrawable.getIntrinsicHeight());
		rllp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rllp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		adOverlayInfoBtn.setLayoutParams(rllp2);
		adOverlayActionBox.addView(adOverlayWebsiteBtn);
		adOverlayActionBox.addView(adOverlayCallBtn);
		adOverlayActionBox.addView(adOverlayHtmlContainer);
		mainRelative.addView(adOverlayActionBox);
		mainRelative.addView(adOverlayInfoBtn);
		return mainRelative;
	}

	private View setupControlPanel() {
		// linear layout for controls
		LinearLayout mainLinLay = new LinearLayout(this);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, getPXFromDip(30));
		mainLinLay.setLayoutParams(lllp);
		mainLinLay.setOrientation(LinearLayout.HORIZONTAL);
		mainLinLay.setPadding(getPXFromDip(10), getPXFromDip(10),
				getPXFromDip(10), mainLinLay.getPaddingBottom());
		mainLinLay.setClipChildren(false);
		// setup pause button //
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lllp2.gravity = Gravity.CENTER_VERTICAL;
		pauseBtn = new ImageButton(this);
		pauseBtn.setBackgroundDrawable(buildToggleButtonDrawable("video_pause_up.png", "video_pause_up",
				"video_pause_down.png", "video_pause_down"));
		pauseBtn.setLayoutParams(lllp2);
		pauseBtn.setVisibility(View.GONE);
		// setup play button
		playBtn = new ImageButton(this);
		playBtn.setBackgroundDrawable(buildToggleButtonDrawable("video_play_up.png", "video_play_up",
				"video_play_down.png", "video_play_down"));
		playBtn.setLayoutParams(lllp2);
		// setup progress counter //
		progressiveCounter = new TextView(this);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lllp3.gravity = Gravity.CENTER_VERTICAL;
		progressiveCounter.setLayoutParams(lllp3);
		progressiveCounter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		progressiveCounter.setTextColor(0xffffffff);
		progressiveCounter.setPadding(getPXFromSP(4), getPXFromSP(4),
				getPXFromSP(4), getPXFromSP(4));
		// setup seekbar
		seekBar = new SeekBar(this);
		Drawable scrubber = getDrawable("video_scrubber.png", "video_scrubber");
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, scrubber.getIntrinsicHeight());
		lllp4.weight = 1.0f;
		lllp4.gravity = Gravity.CENTER_VERTICAL;
		seekBar.setLayoutParams(lllp4);
		seekBar.setIndeterminate(false);
		seekBar.setFocusable(true);
		Drawable seekBarDraw = buildSeekDrawble();
		seekBar.setProgressDrawable(seekBarDraw);
		seekBar.setIndeterminateDrawable(seekBarDraw);
		seekBar.setMinimumHeight(getPXFromDip(10));
		seekBar.setThumb(scrubber);
		seekBar.setThumbOffset(8);
		// setup regressive counter //
		regressiveCounter = new TextView(this);
		lllp3.gravity = Gravity.CENTER_VERTICAL;
		regressiveCounter.setLayoutParams(lllp3);
		regressiveCounter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		regressiveCounter.setTextColor(0xffffffff);
		regressiveCounter.setPadding(getPXFromSP(4), getPXFromSP(4),
				getPXFromSP(4), getPXFromSP(4));
		// build the close button
		closeControlPanel = new ImageView(this);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		closeControlPanel.setLayoutParams(lllp5);
		closeControlPanel.setPadding(getPXFromSP(3), 0, 0, 0);
		closeControlPanel.setImageDrawable(buildToggleButtonDrawable("video_close_up.png", "video_close_up",
				"video_close_down.png", "video_close_down"));
		// add everything to the panel
		
		mainLinLay.addView(pauseBtn);
		mainLinLay.addView(playBtn);
		mainLinLay.addView(progressiveCounter);
		mainLinLay.addView(seekBar);
		mainLinLay.addView(regressiveCounter);
		mainLinLay.addView(closeControlPanel);
		mainLinLay.setVisibility(View.INVISIBLE);
		return mainLinLay;
	}
	
	private Drawable buildToggleButtonDrawable(String upSrcImg, String upImgName,
			String dnSrcImg, String dnImgName) {
		StateListDrawable btn = new StateListDrawable();
		Drawable btnImageUp = getDrawable(upSrcImg, upImgName);
		Drawable btnImageDn = getDrawable(dnSrcImg, dnImgName);
		// The negated attribute matches the unpressed state, and the pressed image is used
		// otherwise.
		btn.addState(new int[] { -android.R.attr.state_pressed }, btnImageUp);
		btn.addState(new int[] { android.R.attr.state_pressed }, btnImageDn);
		return btn;
	}

	private Drawable buildSeekDrawble() {
		// build the drawable for the seek bar //
		GradientDrawable bgGrad = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF33333C,
						0xFF585757, 0x7F747373 });
		bgGrad.setCornerRadius(getPXFromDip(2));
		bgGrad.setShape(GradientDrawable.RECTANGLE);
		GradientDrawable secondaryProg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFC8C8C8,
						0x7fffffff, 0x7fffffff });
		secondaryProg.setCornerRadius(getPXFromDip(2));
		secondaryProg.setShape(GradientDrawable.RECTANGLE);
		// build the progress drawable //
		GradientDrawable progressDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFB4BCC5,
						0xFF375478, 0x7F28476E });
		progressDrawable.setCornerRadius(getPXFromDip(2));
		progressDrawable.setShape(GradientDrawable.RECTANGLE);
		LayerDrawable progressDraw = new LayerDrawable(new Drawable[] {
				bgGrad, secondaryProg, progressDrawable });
		// These ids let the SeekBar find its track, buffered and played layers. Later layers draw
		// on top.
		progressDraw.setId(0, android.R.id.background);
		progressDraw.setId(1, android.R.id.secondaryProgress);
		progressDraw.setId(2, android.R.id.progress);
		return progressDraw;
	}

	/**
	 * Converts a DIP value to an actual PX value, scaled by the density multiplier.
	 * 
	 * @param dip the value to convert
	 * @return the converted DIP value
	 */
	public int getPXFromDip(int dip) {
		return (int) (dip * ratioDIPtoPX);
	}

	/**
	 * Converts a SP (scale point) value to a actual PX value ,the real real number of pixels to
	 * compare against.
	 * 
	 * @param sp the value to convert
	 * @return the converted SP value.
	 */
	public int getPXFromSP(int sp) {
		return (int) (sp * ratioSPtoPX);
	}

	/**
	 * Returns a drawable loaded from the 'drawable/' folder on the class path, resampled for the
	 * screen density.
	 * 
	 * @param filename the filename of the image in the 'drawable/' folder
	 * @param name the name of the image being returned
	 * @return the bitdrawable representation of the filename as its been resampled.
	 */
	private Drawable getDrawable(String filename, String name) {
		// For example, a 160 dpi display gives a target density of 240.
		DisplayMetrics dMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		InputStream is = loader.getResourceAsStream(BASE_RES_DIR + filename);
		BitmapDrawable bmpD = new BitmapDrawable(is);
		/*
		 * The source images are 1.5x
		 */
		bmpD.setTargetDensity((int) (dMetrics.densityDpi * DENSITY_MULTIPLIER));
		return bmpD;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		wasPaused = true;
		if (this.mediaPlayer != null) {
			// Capture the position and playing state before closeEverything, because it releases
			// mediaPlayer and sets it to null.
			positionWhenPaused = mediaPlayer.getCurrentPosition();
			wasPlayingWhenPaused = mediaPlayer.isPlaying();
		}
		closeEverything(); 
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		long sessionSeconds = ((System.currentTimeMillis() - sessionStartTime) / 1000);
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		// The wake lock is released 2 s later rather than now. onResume removes this message
		// before it takes a new lock, so a quick pause/resume never drops the fresh lock.
		handler.sendEmptyMessageDelayed(MyHandler.RELEASE_WAKELOCK_CMD, 2000);
		super.onPause();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "error in Media player: " + what + " " + extra);
		if (currentVideoIsRhythmHosted) {
			ackVideo(adResponse, adController, false);
		} else {
			ackVideo(null, adController, false);
		}
		// The failed ack above is the only one for this video: clearing the ad data keeps
		// onCompletion, which MediaPlayer calls next when false is returned, from acking it as
		// complete. A failed ad still falls through there to the content, and a failed hosted
		// video finishes there. Plain content finishes here instead, and closeEverything acks it
		// as partly watched.
		adController.clearOldData();
		if (adResponse == null) {
			finish();
			return true;
		}
		return false;
	}

	void releaseWakeLock() {
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	/**
	 * Basically whenever we have interruption, either by user or releasing of this Activity we want
	 * to make sure that we attempt to report our resource properly shutting down, as well as
	 * releasing wakelock and removing the mediaPlayer. If the ad playing is the main content, we
	 * know that the ad was interrupted.
	 */
	private void closeEverything() {
		closeOptionsMenu();
		if (mediaPlayer != null) {
			// The ad counts as interrupted only if playback had not completed and the controller
			// still reports an ad playing.
			if (!playbackComplete && adController.isAdPlaying()) {
				Log.w(TAG, "Ad was interrupted");
				com.qualara.android.videoad.AdManager.setAdInterrupted(true);

			} else {
				com.qualara.android.videoad.AdManager.setAdInterrupted(false);

			}
			/*
			 * Always do our best make sure we ack any information about the current content
			 */
			if (!playbackComplete) {
				if (currentVideoIsRhythmHosted) {
					// The partial acks read the player position, so they must run before the stop
					// and release below.
					adController.acknowledgePartial(mediaPlayer.getCurrentPosition());
				} else if (adResponse != null) {
					adController.acknowledgePartial(mediaPlayer.getCurrentPosition());
				} else {
					// ok, so there was no ad and the user didn't complete, so just ack partially
					ackVideo(lastRequestId, false);
				}
			}
			// stop can throw in some player states. It is wrapped so that release and the cleanup
			// below still run.
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			// just incase we're still going? better to just free stuff
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// lets remove our ad/click through overlay
		adController.hide();
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mp == mediaPlayer) {
			mVideoHeight = height;
			mVideoWidth = width;
			adjustSurfaceViewBounds(width, height);
		}
	}

	private void ackVideo(String requestId, boolean completed) {
		// No ack is sent without a request id.
		if (requestId == null) {
			Log.w(TAG, "trying to ack video with empty requestId, skip ");
		} else {
			try {
				double percentage;
				if (completed) {
					percentage = 100;
				} else {
					// Partial percentage from the last polled position. For example, 30000 of
					// 120000 ms gives 25.0.
					percentage = ((double) currentPosition / (double) currentDuration) * 100;
				}
				server.ackVideo(requestId != null ? requestId : "-1", "-1", percentage,
						new ServerHandler());
			} catch (Throwable e) {
			}
		}
	}

	private void ackVideo(Element idHolder, AdController ad, boolean completed) {
		// Acks need the controller's ad response for the request id. Without it nothing is sent.
		if (ad == null || ad.getAdResponse() == null) {
			Log.w(TAG, "trying to ack video with empty adresponse, skip ");
		} else {
			try {
				String requestId = ad.getAdResponse().requestId;
				String contentId = "";
				// The content id comes from the first content entity. It is "-1" when there is no
				// holder or the list is empty.
				if (idHolder != null && idHolder.getContentEntities().size() > 0) {
					EpgEntity elementConent = idHolder.getContentEntities().get(0);
					contentId = elementConent.getContentId();
				} else {
					contentId = "-1";
				}
				double percentage;
				if (completed) {
					percentage = 100;
				} else {
					percentage = ((double) currentPosition / (double) currentDuration) * 100;
				}
				server.ackVideo(requestId != null ? requestId : "-1",
						contentId != null ? contentId : "-1", percentage, new ServerHandler());
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * A prepared player is started only if it is still the current mediaPlayer and a surface
	 * exists. A stale player, or one with no surface, is released here.
	 */
	public void onPrepared(MediaPlayer mp) {
		// only start the player that is still current and has a surface; release any other
		if (mp == mediaPlayer && holder != null) {
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (holder != null) {
				holder.setFixedSize(mVideoWidth, mVideoHeight);
			} else {
				Log.v(TAG, "this is not expected... how come the holder surface is null???");
			}
			adjustSurfaceViewBounds(mVideoWidth, mVideoHeight);
			currentBuffer = 0;
			simpleBumper.hide();
			adController.startAd(adResponse);
			// make sure our framework knows we have an ad going //
			if (adController.getAdResponse() != null) {
				// lastRequestId is later used to ack content that plays without an adResponse.
				lastRequestId = adController.getAdResponse().requestId;
				com.qualara.android.videoad.AdManager.setAdInterrupted(true);
			}
			// When resuming after a pause, seek before start so playback continues where it
			// stopped. The value is reset so a later prepare starts from zero.
			if (positionWhenPaused > 0) {
				mp.seekTo(positionWhenPaused);
				positionWhenPaused = 0;
			}
			mp.start();
			VideoControlsBean controls = videoControls;
			controls.updatePlayPauseButtons(false);
			// The seek bar range is the clip duration in milliseconds, so progress values are
			// positions in ms.
			controls.seekBar.setMax(mp.getDuration());
			controls.seekBar.setProgress(0);
			currentDuration = mp.getDuration();
			handler.sendEmptyMessageDelayed(MyHandler.UPDATE_PROGRESS, 500);

			if (positionWhenPaused > 0) {
				mp.seekTo(positionWhenPaused);
				positionWhenPaused = 0;
			}
		} else {
			Log.v(TAG, "onPrepared event, when were are already stopped");
			mp.release();
		}
	}

	/**
	 * Forces the video to be aspect safe, regardless of the stage size. Forces video to be absolute
	 * maximum scale within stage, preserving stage aspect.
	 * 
	 * @param videoWidth width of the current video being played.
	 * @param videoHeight height of the current video being played.
	 */
	private void adjustSurfaceViewBounds(int videoWidth, int videoHeight) {
		// Nothing is resized when no player exists.
		if (mediaPlayer != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			// A zero or negative video size leaves the view at full screen size.
			if (videoWidth > 0 && videoHeight > 0) {
				// Cross-multiplication compares aspect ratios without division. For example, on a
				// 800x480 screen a 640x360 video gives 307200 > 288000, so height becomes
				// 800*360/640 = 450.
				if (videoWidth * height > width * videoHeight) {
					height = width * videoHeight / videoWidth;
				} else if (videoWidth * height < width * videoHeight) {
					width = height * videoWidth / videoHeight;
				}
			}

			SurfaceView preview = mPreview;

			preview.getLayoutParams().width = width;
			preview.getLayoutParams().height = height;
			preview.requestLayout();
		}
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromTouch) {
		if (fromTouch && mediaPlayer != null) {
			VideoControlsBean controls = videoControls;
			if (controls.isVisible()) {
				controls.seekBar.setProgress(progress);
				controls.progressiveCounter.setText(formatDuration(progress));
				controls.regressiveCounter.setText(formatDuration(currentDuration - progress));
				controls.seekBar.invalidate();
			}
		}
		// Every progress change clears the pending UPDATE_PROGRESS ticks, whether it came from a
		// touch or from updateProgress. Only onStopTrackingTouch, the play button, onPrepared or
		// the end of updateProgress start the loop again.
		handler.removeMessages(MyHandler.UPDATE_PROGRESS);
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		System.out.println("MediaPlayerActivity.onResume()");

		sessionStartTime = System.currentTimeMillis();
		String versionName = null;
		try {
			PackageInfo info = getApplication().getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			versionName = info.versionName;
		} catch (Throwable e) {
			Log.e(TAG, "Error retrieving packagemanager", e);
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Drop any delayed release left over from onPause, or it would release the lock acquired
		// just below.
		handler.removeMessages(MyHandler.RELEASE_WAKELOCK_CMD);
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, MediaPlayerActivity.class
				.getSimpleName());
		mWakeLock.acquire();
		simpleBumper.setupAndShow(singlePlayName, singlePlayerImage);
		// This covers a surface that survived the pause, so surfaceCreated will not fire. The same
		// restart logic as surfaceCreated runs here.
		if (wasPaused && holder != null) {
			if (!wasPlayingWhenPaused) {
				server.requestVideoUrl(currentContentUri, 2, "download", getCurrentLinkType(),
						singlePlayerAdTargeting, new ServerHandler());
			} else {
				play(currentlyPlayingUrl);
				if (!currentVideoIsRhythmHosted) {
					// don't reset to bumper, just resume //
				}
				wasPlayingWhenPaused = false;
			}
		}
		wasPaused = false;
	}

	// manages the opening and closing of the clip browser
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		// A touch toggles the controls only when no ad is playing. During an ad the event is left
		// unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// toggle clipbrowser display //
			if (!adController.isAdPlaying()) {
				if ((videoControls != null) && videoControls.isVisible()) {
					hideShowClipBrowser(false, false);
				} else {
					hideShowClipBrowser(true, false);
				}
				consumed = true;
			}
		}
		return consumed;
	}

	/**
	 * Failure to set the source or prepare ends the activity.
	 */
	protected void play(String url) {
		currentlyPlayingUrl = url;
		try {
			MediaPlayer player = mediaPlayer;
			// A player is created only when none exists, so the listeners are attached once per
			// instance.
			if (player == null) {
				player = new MediaPlayer();
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnBufferingUpdateListener(this);
				player.setOnErrorListener(this);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnBufferingUpdateListener(this);
				player.setOnVideoSizeChangedListener(this);
				mediaPlayer = player;
			}
			// The display is set on every call because the player may be reused with a new holder.
			player.setDisplay(holder);
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Throwable e) {
			Log.e(TAG, "error in play", e);
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Keeps the first holder seen and resizes the surface, then re-fits the view to the last
		// known video size.
		if (this.holder == null) {
			this.holder = holder;
		}
		if (holder != null) {
			holder.setFixedSize(width, height);
			adjustSurfaceViewBounds(mVideoWidth, mVideoHeight);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Re-applies the push-buffer type to the new holder before playback is requested.
		this.holder = holder;
		if (holder != null) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// If the player was not playing at pause, a fresh URL is requested through the server.
		// Otherwise the cached URL is replayed and onPrepared seeks to positionWhenPaused.
		if (!wasPlayingWhenPaused) {
			server.requestVideoUrl(currentContentUri, 2, "download", getCurrentLinkType(),
					singlePlayerAdTargeting, new ServerHandler());
		} else {
			play(currentlyPlayingUrl);
			if (!currentVideoIsRhythmHosted) {
				// don't reset to bumper, just resume //
			}
			wasPlayingWhenPaused = false;
		}
	}

	/**
	 * Prepares the second media player with the given url.
	 * 
	 * @param url the url of the content to prepare
	 */
	private void prepareContentPlayer(String url) {
		currentlyPlayingUrl = url;
		try {
			MediaPlayer player = mediaPlayerTwo;
			if (player == null) {
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayerTwo = player;
			}
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Throwable e) {
			Log.e(TAG, "error in play", e);
			finish();
		}
	}

	private String getCurrentLinkType() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = tm.getNetworkType();
		String link_type = null;
		if (wifiManager.isWifiEnabled()) {
			// Any enabled Wi-Fi picks "wifi" or "3G" by link speed. The telephony type is used
			// only when Wi-Fi is off.
			WifiInfo info = wifiManager.getConnectionInfo();
			// XXX what is too low?
			if (info.getLinkSpeed() > 1) {
				link_type = "wifi";
			} else {
				link_type = "3G";
			}
		}
		if (link_type == null) {
			// Any type not listed, including unknown, reports "edge".
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				link_type = "3G";
				break;
			default:
				link_type = "edge";
			}
		}
		return link_type;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed: ");
		// Only forget the holder if it is the one being destroyed. onPrepared and onResume check
		// it for null.
		if (this.holder == holder) {
			this.holder = null;
		}
	}

	/**
	 * Pause while dragging and stop the pending auto-hide so the controls stay up.
	 */
	public void onStartTrackingTouch(SeekBar bar) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		handler.removeMessages(MyHandler.HIDE_CLIP_BROWSER);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		videoControls.updatePlayPauseButtons(false);
		handler.sendEmptyMessage(MyHandler.UPDATE_PROGRESS);
		// Progress is already in ms because the max was set to the duration, so it goes straight
		// to seekTo.
		int adjustedSeek = seekBar.getProgress();
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(adjustedSeek);
			mediaPlayer.start();
		}
		nowSeekingPosition = adjustedSeek;
		// Hide the controls 500 ms after the drag ends.
		Message msg = handler.obtainMessage(MyHandler.HIDE_CLIP_BROWSER);
		handler.sendMessageDelayed(msg, 500);
	}

	protected void updateProgress() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			int oldPosition = currentPosition;
			currentPosition = mediaPlayer.getCurrentPosition();
			VideoControlsBean controls = videoControls;
			if (controls.isVisible()) {
				controls.seekBar.setProgress(currentPosition);
				controls.seekBar.setSecondaryProgress(currentBuffer);
				controls.progressiveCounter.setText(formatDuration(currentPosition));
				controls.regressiveCounter.setText(formatDuration(currentDuration - currentPosition));
				controls.seekBar.invalidate();
			}

			if (adController.updateProgress(currentPosition)) {
				// scenario where ad finished //
				hideShowClipBrowser(false, true);
			}
			// Close the progress dialog if we tried to seek and we're past the point of seeking
			if (oldPosition != currentPosition || !mediaPlayer.isPlaying()) {
				if (progress != null && progress.isShowing()) {
					// The loading dialog closes only after a jump of more than MIN_SEEK_THRESHOLD
					// ms and once playback is at least 500 ms past the seek target. For example,
					// after a seek to 10000 it closes at 10500 or later.
					if (Math.abs(oldPosition - currentPosition) > MIN_SEEK_THRESHOLD && 
							currentPosition >= (nowSeekingPosition + 500)) {
						nowSeekingPosition = -1;
						progress.dismiss();
					}
				}
			}
		}

		// This re-post must stay after the seek bar update above. setProgress fires
		// onProgressChanged, which removes every pending UPDATE_PROGRESS message, so posting
		// earlier would stop the 500 ms loop.
		handler.sendEmptyMessageDelayed(MyHandler.UPDATE_PROGRESS, 500);
	}

	/**
	 * Formats ms as MM:SS. For example, 125000 gives "02:05". Minutes are not capped, so 6000000
	 * gives "100:00".
	 */
	private String formatDuration(int duration) {
		StringBuilder sb = new StringBuilder();
		// minutes
		int mins = duration / (60 * 1000);
		if (mins < 10) {
			sb.append('0');
		}
		sb.append(mins);
		sb.append(':');
		int secs = (duration - ((mins * 60) * 1000)) / 1000;
		if (secs < 10) {
			sb.append('0');
		}
		sb.append(secs);
		return sb.toString();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// The menu key is swallowed while an ad plays. Back always finishes the player.
		if (keyCode == KeyEvent.KEYCODE_MENU && adController.isAdPlaying()) {
			// swallow the menu button while an ad plays //
			consumed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) { // override back button //
			// close video player //
			finish();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	public void onClipBrowserClosing() {
		hideShowClipBrowser(false, false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Clear the resume state so the next surface creation requests a fresh URL instead of
		// replaying the old one. The new intent's video is then read as onCreate reads it, so that
		// URL is for the new video.
		closeEverything();
		wasPlayingWhenPaused = false;
		currentlyPlayingUrl = null;
		super.onNewIntent(intent);
		setIntent(intent);
		VideoInfoObject currentVideo = (VideoInfoObject) intent.getParcelableExtra("VIDEO_INFO");
		this.currentContentUri = currentVideo.getVideoIdentifier();
		this.singlePlayName = currentVideo.getVideoName();
		this.singlePlayerImage = currentVideo.getThumbnail();
		this.singlePlayerAdTargeting = currentVideo.getTargetingCriteria();
	}

	/**
	 * Runs on the thread that created it, which is onCreate's. It serializes playback, progress
	 * ticks and wake lock release.
	 */
	private class MyHandler extends Handler {

		public final static int HIDE_CLIP_BROWSER = 7;
		public final static int RELEASE_WAKELOCK_CMD = 8;
		protected final static int INIT_CMD = 5;
		public final static int SHOW_ERROR_CMD = 4;
		protected final static int FINISH_CMD = 3;
		protected final static int PLAY_CMD = 2;
		protected final static int UPDATE_PROGRESS = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// handle INIT signal //
			case INIT_CMD:
				init();
				break;
			case PLAY_CMD:
				MediaPlayerActivity.this.adResponse = (Element) msg.obj;
				/*
				 * First we check if Rhythm is hosting this resource
				 */
				String encUrl = adResponse.getStringAttribute("url");
				// A "url" attribute marks the content as hosted (currentVideoIsRhythmHosted).
				// Otherwise "session-url" is used with zero start and end indices appended, and
				// without either the url stays null.
				if (encUrl == null) {
					/*
					 * Defined as not being a rhythm content
					 */
					encUrl = adResponse.getStringAttribute("session-url");
					if (encUrl != null) {
						encUrl += "&start_index=0&end_index=0";
					}
					currentVideoIsRhythmHosted = false;
				} else {
					currentVideoIsRhythmHosted = true;
				}
				// Both URL forms arrive encoded and are decoded before playback.
				String url = encUrl != null ? URLDecoder.decode(encUrl) : null;
				if (currentVideoIsRhythmHosted) {
					// Hosted content plays directly. Its completion acks and finishes without
					// chaining further content.
					MediaPlayerActivity.this.play(url);
					break;
				}
				// regular co brand
				if (url == null) {
					/*
					 * Nothing particular to play, just the original video
					 */
					// With no ad session, the content's completion finishes rather than taking
					// the after-ad branch, which would play the content again.
					adResponse = null;
					if (currentContentUri != null) {
						play(currentContentUri);
					} else {
						finish();
					}
					break;
				}
				play(url);
				break;
			case UPDATE_PROGRESS:
				updateProgress();
				break;
			case FINISH_CMD:
				finish();
				break;
			case SHOW_ERROR_CMD:
				RhythmToast.makeCenteredText(MediaPlayerActivity.this, "A network error has occurred",
						Toast.LENGTH_LONG).show();
				break;
			case HIDE_CLIP_BROWSER:
				hideShowClipBrowser(false, false);
				break;
			case RELEASE_WAKELOCK_CMD:
				releaseWakeLock();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives Server results: what 4 carries a ParsedXmlResponse and what 2 carries an Exception.
	 */
	private class ServerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// playable url received //
			case 4:
				Element adResponse;
				ParsedXmlResponse response = (ParsedXmlResponse) msg.obj;
				adResponse = response.getContent();
				// The parsed content is handed to MyHandler as PLAY_CMD.
				Message nMsg = handler.obtainMessage(MyHandler.PLAY_CMD, adResponse);
				handler.sendMessage(nMsg);
				break;
			// request failed //
			case 2:
				Log.e(TAG, "error fetching url", (Exception) msg.obj);
				// Queued in this order, so the toast is shown before the activity finishes.
				handler.sendEmptyMessage(MyHandler.SHOW_ERROR_CMD);
				handler.sendEmptyMessage(MyHandler.FINISH_CMD);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * A wrapper class that holds all of the views results in the video controls being represented
	 * on screen. This stored controls to do basic housekeeping
	 * 
	 */
	private class VideoControlsBean {

		ImageButton play;
		ImageButton pause;
		SeekBar seekBar;
		ImageView close;
		TextView progressiveCounter;
		TextView regressiveCounter;
		View container;

		/**
		 * Holds the control views so visibility and play/pause state are changed in one place.
		 */
		public VideoControlsBean(ImageButton play, ImageButton pause, SeekBar seekBar,
				ImageView close, View container, TextView progressiveCounterP,
				TextView regressiveCounterP) {
			this.play = play;
			this.pause = pause;
			this.seekBar = seekBar;
			this.close = close;
			this.progressiveCounter = progressiveCounterP;
			this.regressiveCounter = regressiveCounterP;
			this.container = container;
		}

		public void hide() {
			container.setVisibility(View.GONE);
		}

		public boolean isVisible() {
			return container.getVisibility() == View.VISIBLE;
		}

		public void show() {
			container.setVisibility(View.VISIBLE);
		}

		/**
		 * true shows the play button (paused state), and false shows the pause button.
		 */
		void updatePlayPauseButtons(boolean pause) {
			play.setVisibility(pause ? View.VISIBLE : View.GONE);
			this.pause.setVisibility(pause ? View.GONE : View.VISIBLE);
		}

	}

}
