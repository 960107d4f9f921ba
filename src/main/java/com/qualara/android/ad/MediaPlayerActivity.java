/*
 * Plays one video full screen on a SurfaceView, taking its URL from the intent's "MEDIA_URL"
 * extra, with a control bar built entirely in code. onCreate builds the view tree and the control
 * wrapper. onResume takes a bright-screen wake lock and shows the spinner. surfaceCreated, or
 * onResume over a kept surface, calls play, which prepares a MediaPlayer asynchronously, and
 * onPrepared then sizes the surface, hides the spinner and starts playback. A Handler runs a 500
 * ms progress poll for the seek bar and counters, and also carries delayed commands such as hiding
 * the controls and releasing the wake lock. onPause saves the position and playing state and
 * releases the player, and completion or Back finishes the activity.
 */
package com.qualara.android.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

/**
 * The activity is itself every listener, so surface, player and seek-bar callbacks all reach this
 * one instance. The players are created on the main thread, so their callbacks arrive on the main
 * looper alongside the handler messages.
 */
@SuppressWarnings("deprecation")
public class MediaPlayerActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Classpath prefix for the image files that getDrawable loads; "play_up.png" is looked up as
     * "drawable/play_up.png".
     */
    private static final String BASE_RES_DIR = "drawable/";

    /**
     * Extra scale applied on top of the display density, both in the dip/sp ratios and in each
     * bitmap's target density. For example, on a density of 2.0, 10 dip becomes 10 × 2.0 × 1.5 =
     * 30 px.
     */
    private static final float DENSITY_MULTIPLIER = 1.5f;

    private static final String TAG = MediaPlayerActivity.class.getSimpleName();

    private FrameLayout adOverlayActionBox;

    private ImageButton adOverlayCallBtn;

    private ImageButton adOverlayInfoBtn;

    private TextView adOverlayUpNext;

    private ViewGroup adOverlayUpNextContainer;

    private ImageButton adOverlayWebsiteBtn;

    private ImageView closeControlPanel;

    private View controlPanel;

    /**
     * Buffered position in milliseconds, derived from the buffering percentage and drawn as the
     * seek bar's secondary progress.
     */
    private int currentBuffer;

    private String currentContentUri;

    /**
     * Video length in milliseconds, read in onPrepared and used for the remaining-time counter and
     * the buffer conversion.
     */
    private int currentDuration;

    /**
     * Position read on the latest poll; updateProgress compares it with the previous value to see
     * whether playback has moved.
     */
    private int currentPosition;

    /**
     * URL most recently handed to play or prepareContentPlayer; surfaceCreated replays it when the
     * activity was playing at pause time.
     */
    private String currentlyPlayingUrl;

    private Handler handler;

    private SurfaceHolder holder;

    /**
     * Class loader from which the button and scrubber images are read as streams.
     */
    private ClassLoader loader;

    private SurfaceView mPreview;

    private int mVideoHeight;

    private int mVideoWidth;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Player for the visible video. It is null before the first play and after every release in
     * onPause, closeEverything or onDestroy, and play creates a new one when it is null.
     */
    private MediaPlayer mediaPlayer;

    private MediaPlayer mediaPlayerTwo;

    /**
     * Position of the last user seek. updateProgress dismisses the progress dialog only once
     * playback is at least 500 ms past it, then sets it to -1.
     */
    private int nowSeekingPosition;

    private ImageButton pauseBtn;

    private ImageButton playBtn;

    /**
     * Position in milliseconds captured in onPause; onPrepared seeks to it and resets it to 0, and
     * 0 means start from the beginning.
     */
    private int positionWhenPaused;

    private Dialog progress;

    private TextView progressiveCounter;

    /**
     * Pixels per dip including DENSITY_MULTIPLIER. It must be set in onCreate before any view is
     * built, because while it is zero every getPXFromDip size comes out as 0.
     */
    private float ratioDIPtoPX;

    private float ratioSPtoPX;

    private TextView regressiveCounter;

    private SeekBar seekBar;

    /**
     * Time, in epoch milliseconds, at which the latest onResume ran.
     */
    private long sessionStartTime;

    /**
     * Indeterminate spinner. Its visibility also serves as the "preparing" flag that isPreparing
     * reads.
     */
    private ProgressBar simpleBumper;

    private boolean singlePlayMode;

    /**
     * Null until initVideoControls runs at the end of onCreate; hideShowClipBrowser and
     * onTouchEvent check for that.
     */
    private VideoControlsBean videoControls;

    // set in onPause; when true, the last played URL is resumed once the surface is created again,
    // or in onResume when the surface was kept
    private boolean wasPlayingWhenPaused;

    private boolean isVideoRhythmHosted(String url) {
        return (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("rtsp://"));
    }

    // show or hide the video controls layer
    void hideShowClipBrowser(boolean show, boolean hasVideoPlaybackAlreadyStarted) {
        // Does nothing before videoControls exists; otherwise only the control row's container
        // changes visibility.
        if (videoControls != null)
            if (show) {
                videoControls.show();
            } else {
                videoControls.hide();
            }
    }

    // initialize the video controls
    private void initVideoControls() {
        // set the listeners so we can control the player
        seekBar.setOnSeekBarChangeListener(this);
        // Clicks on all three controls go to onClick, which tells them apart by reference.
        pauseBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        closeControlPanel.setOnClickListener(this);
        // Keeps references to the same views built in setupControlPanel, so later code reaches the
        // seek bar and counters through videoControls.
        videoControls = new VideoControlsBean(playBtn, pauseBtn, seekBar, closeControlPanel, controlPanel,
                progressiveCounter, regressiveCounter);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer p, int percent) {
        // Ignored while paused. The percentage is turned into milliseconds, for example 25% of
        // 120000 ms gives 30000 ms. Multiplying first keeps precision, and the int product only
        // overflows for durations above about 21.4 million ms.
        if (p.isPlaying()) {
            currentBuffer = currentDuration * percent / 100;
        }
    }

    @Override
    public void onClick(View v) {
        // Pause stops playback and swaps the buttons. Play restarts the player, swaps the buttons
        // back and triggers an immediate progress poll.
        if (v == pauseBtn) {
            pauseVideoPlayback(true);
        } else if (v == playBtn) {
            // Vamos pa'lante!
            if (mediaPlayer != null && !isPreparing()) {
                mediaPlayer.start();
                videoControls.updatePlayPauseButtons(false);
                handler.sendEmptyMessage(MyHandler.UPDATE_PROGRESS);
            }
        } else if (v == closeControlPanel) {
            hideShowClipBrowser(false, false);
        }
    }

    /**
     * The spinner shows from onResume until onPrepared, which starts the player itself. A seek or
     * start before then is an error, and the error path finishes the activity.
     */
    private boolean isPreparing() {
        return simpleBumper.getVisibility() == View.VISIBLE;
    }

    /**
     * When the player is already paused, only the buttons switch, to show play.
     */
    private void pauseVideoPlayback(boolean byUser) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            videoControls.updatePlayPauseButtons(true);
        }
    }

    /**
     * Ends the activity as soon as the video finishes; nothing loops or plays next.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        finish();
    }

    // this should be called on every single media player...
    private void setupCallbacks(MediaPlayer mp) {
        // Registers the activity for every player event that it handles; play sets the same
        // listeners inline on the players it creates.
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnErrorListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnVideoSizeChangedListener(this);
    }

    /**
     * Both ratios include DENSITY_MULTIPLIER. The sp ratio uses the scaled density, so the user's
     * font scale enters too: density 2.0 with font scale 1.15 gives 2.3 × 1.5 = 3.45 px per sp.
     */
    private void setupConversionRatios() {
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        ratioDIPtoPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dMetrics) * DENSITY_MULTIPLIER;
        ratioSPtoPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, dMetrics) * DENSITY_MULTIPLIER;
    }

    /**
     * The order matters: ratios before any view is built, requestFeature before setContentView
     * (Android throws otherwise), and the content view before initVideoControls, which needs the
     * buttons it creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupConversionRatios();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // 1.0 sets this window to full brightness whatever the system setting is.
        attr.screenBrightness = 1.0f;
        window.setAttributes(attr);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        handler = new MyHandler();

        loader = getClassLoader();
        currentContentUri = this.getIntent().getStringExtra("MEDIA_URL");
        singlePlayMode = true;
        // finish() only schedules the end of the activity and does not return, so the view tree
        // below is still built.
        if (currentContentUri == null) {
            finish();
        }
        if (currentContentUri != null) {
            singlePlayMode = true;
        }
        setContentView(setupContentView());
        initVideoControls();

    }

    /**
     * Layers from bottom to top: the video surface, a translucent full-screen layer holding the
     * control row, then the centered spinner.
     */
    private View setupContentView() {
        // here we're going to setup the hierarchy of views needed for this screen
        FrameLayout mainFrame = new FrameLayout(this);
        ViewGroup.LayoutParams vglp = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        mainFrame.setLayoutParams(vglp);

        mPreview = new SurfaceView(this);
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        fllp.gravity = Gravity.CENTER;
        mPreview.setLayoutParams(fllp);
        mainFrame.addView(mPreview);

        // add surface listener
        holder = mPreview.getHolder();
        // This registration is what later delivers surfaceCreated, which starts playback.
        holder.addCallback(this);
        // Push-buffer surfaces were required for MediaPlayer output on older Android versions;
        // later versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        LinearLayout linlay = new LinearLayout(this);
        fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        fllp.gravity = Gravity.CENTER;
        linlay.setLayoutParams(fllp);
        linlay.setOrientation(LinearLayout.VERTICAL);
        // Translucent black that spans the whole frame, so the video is dimmed behind the control
        // layer.
        linlay.setBackgroundColor(0x65000000);

        controlPanel = setupControlPanel();
        linlay.addView(controlPanel);

        simpleBumper = new ProgressBar(this);
        FrameLayout.LayoutParams pbarParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pbarParams.gravity = Gravity.CENTER;
        simpleBumper.setLayoutParams(pbarParams);
        simpleBumper.setIndeterminate(true);

        mainFrame.addView(linlay);
        mainFrame.addView(simpleBumper);
        return mainFrame;
    }

    /**
     * Builds a grey bar aligned to the top of a RelativeLayout, holding one bold line of text that
     * ends in an ellipsis when it is too long.
     */
    private ViewGroup setupUpNextContainer() {
        FrameLayout frame = new FrameLayout(this);
        RelativeLayout.LayoutParams contParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        contParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        frame.setLayoutParams(contParams);
        frame.setBackgroundColor(0xFFA7A7A7);

        adOverlayUpNext = new TextView(this);
        FrameLayout.LayoutParams upNxtParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        upNxtParams.gravity = Gravity.CENTER_HORIZONTAL;
        adOverlayUpNext.setLayoutParams(upNxtParams);
        adOverlayUpNext.setBackgroundColor(0xFFA7A7A7);
        adOverlayUpNext.setTypeface(adOverlayUpNext.getTypeface(), Typeface.BOLD);
        adOverlayUpNext.setTextColor(Color.BLACK);
        adOverlayUpNext.setPadding(getPXFromDip(10), getPXFromDip(3), getPXFromDip(10), getPXFromDip(3));
        adOverlayUpNext.setSingleLine();
        adOverlayUpNext.setEllipsize(TextUtils.TruncateAt.END);

        frame.addView(adOverlayUpNext);
        return frame;

    }

    /**
     * Builds a full-screen overlay that starts GONE, with its action box INVISIBLE. The website
     * and call buttons share one params object, so both sit bottom-centre in the same frame, and
     * the call button, added later, is drawn over the website button. The info button sits in the
     * bottom-right corner.
     */
    private View setupAdOverlay() {
        RelativeLayout mainRelative = new RelativeLayout(this);
        ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mainRelative.setLayoutParams(vglp);
        mainRelative.setVisibility(View.GONE);

        adOverlayUpNextContainer = setupUpNextContainer();
        mainRelative.addView(adOverlayUpNextContainer);

        adOverlayActionBox = new FrameLayout(this);
        RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        adOverlayActionBox.setLayoutParams(rllp1);
        adOverlayActionBox.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        adLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

        adOverlayWebsiteBtn = new ImageButton(this);
        adOverlayWebsiteBtn.setBackgroundDrawable(buildToggleButtonDrawable("website_ad_up.png", "website_ad_up",
                "website_ad_down.png", "website_ad_dn"));
        adOverlayWebsiteBtn.setPadding(getPXFromDip(30), adOverlayWebsiteBtn.getPaddingTop(), getPXFromDip(30),
                adOverlayWebsiteBtn.getPaddingBottom());
        adOverlayWebsiteBtn.setLayoutParams(adLayoutParams);

        adOverlayCallBtn = new ImageButton(this);
        adOverlayCallBtn.setBackgroundDrawable(buildToggleButtonDrawable("call_ad_up.png", "call_ad_up",
                "call_ad_down.png", "call_ad_dn"));
        adOverlayCallBtn.setPadding(getPXFromDip(30), adOverlayCallBtn.getPaddingTop(), getPXFromDip(30),
                adOverlayCallBtn.getPaddingBottom());
        adOverlayCallBtn.setLayoutParams(adLayoutParams);

        RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rllp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rllp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        adOverlayInfoBtn = new ImageButton(this);
        adOverlayInfoBtn.setBackgroundDrawable(getDrawable("info_btn.png", "info_btn"));
        adOverlayInfoBtn.setPadding(getPXFromDip(30), adOverlayInfoBtn.getPaddingTop(), getPXFromDip(30),
                adOverlayInfoBtn.getPaddingBottom());
        adOverlayInfoBtn.setLayoutParams(rllp2);

        adOverlayActionBox.addView(adOverlayWebsiteBtn);
        adOverlayActionBox.addView(adOverlayCallBtn);
        mainRelative.addView(adOverlayActionBox);
        mainRelative.addView(adOverlayInfoBtn);
        return mainRelative;
    }

    /**
     * Builds a horizontal row, 30 dip high, of pause, play, elapsed counter, seek bar, remaining
     * counter and close. The row starts INVISIBLE, so isVisible reports false and the first tap in
     * onTouchEvent shows it.
     */
    private View setupControlPanel() {
        LinearLayout mainLinLay = new LinearLayout(this);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                getPXFromDip(30));
        mainLinLay.setLayoutParams(lllp);
        mainLinLay.setOrientation(LinearLayout.HORIZONTAL);
        mainLinLay.setPadding(getPXFromDip(10), getPXFromDip(10), getPXFromDip(10), mainLinLay.getPaddingBottom());
        mainLinLay.setClipChildren(false);

        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lllp2.gravity = Gravity.CENTER_VERTICAL;
        pauseBtn = new ImageButton(this);
        pauseBtn.setBackgroundDrawable(buildToggleButtonDrawable("pause_up.png", "pause_up", "pause_down.png",
                "pause_down"));
        pauseBtn.setLayoutParams(lllp2);
        pauseBtn.setVisibility(View.GONE); // we start with pause btn hidden,
        // since we will switch to play button
        // immediately, the controls won't
        // disappear till a button press occurs

        playBtn = new ImageButton(this);
        playBtn.setBackgroundDrawable(buildToggleButtonDrawable("play_up.png", "play_up", "play_down.png", "play_down"));
        playBtn.setLayoutParams(lllp2);

        progressiveCounter = new TextView(this);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lllp3.gravity = Gravity.CENTER_VERTICAL;
        progressiveCounter.setLayoutParams(lllp3);
        progressiveCounter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        progressiveCounter.setTextColor(0xFFFFFFFF);
        progressiveCounter.setPadding(getPXFromSP(4), getPXFromSP(4), getPXFromSP(4), getPXFromSP(4));

        seekBar = new SeekBar(this);

        // The seek bar is made as tall as the scrubber image so the thumb fits in the row.
        Drawable scrubber = getDrawable("scrubber.png", "scrubber");

        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                scrubber.getIntrinsicHeight());
        // Weight 1 gives the seek bar all the width left between the two counters.
        lllp4.weight = 1;
        lllp4.gravity = Gravity.CENTER_VERTICAL;
        seekBar.setLayoutParams(lllp4);

        seekBar.setIndeterminate(false);
        seekBar.setFocusable(true);

        // One layered drawable serves both modes; the bar is set to determinate above.
        Drawable seekBarDraw = buildSeekDrawble();
        seekBar.setProgressDrawable(seekBarDraw);
        seekBar.setIndeterminateDrawable(seekBarDraw);
        seekBar.setThumb(scrubber);
        // A raw pixel value, not passed through getPXFromDip.
        seekBar.setThumbOffset(8);

        regressiveCounter = new TextView(this);
        // regressiveCounter reuses lllp3, so both counters share one params object and any change
        // to it affects both.
        lllp3.gravity = Gravity.CENTER_VERTICAL;
        regressiveCounter.setLayoutParams(lllp3);
        regressiveCounter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        regressiveCounter.setTextColor(0xFFFFFFFF);

        regressiveCounter.setPadding(getPXFromSP(4), getPXFromSP(4), getPXFromSP(4), getPXFromSP(4));

        closeControlPanel = new ImageView(this);
        LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        closeControlPanel.setLayoutParams(lllp5);
        closeControlPanel.setPadding(getPXFromSP(3), 0, 0, 0);
        closeControlPanel.setImageDrawable(buildToggleButtonDrawable("close_up.png", "close_up", "close_down.png",
                "close_down"));

        mainLinLay.addView(pauseBtn);
        mainLinLay.addView(playBtn);
        mainLinLay.addView(progressiveCounter);
        mainLinLay.addView(seekBar);
        mainLinLay.addView(regressiveCounter);
        mainLinLay.addView(closeControlPanel);
        // INVISIBLE, unlike GONE, keeps the row's space in the layout.
        mainLinLay.setVisibility(View.INVISIBLE);

        return mainLinLay;
    }

    /**
     * The two states, not pressed and pressed, cover every case, so one of the two images always
     * applies.
     */
    private Drawable buildToggleButtonDrawable(String upSrcImg, String upImgName, String dnSrcImg, String dnImgName) {
        StateListDrawable btn = new StateListDrawable();
        Drawable btnImageUp = getDrawable(upSrcImg, upImgName);
        Drawable btnImageDn = getDrawable(dnSrcImg, dnImgName);
        btn.addState(new int[] { -android.R.attr.state_pressed }, btnImageUp);
        btn.addState(new int[] { android.R.attr.state_pressed }, btnImageDn);
        return btn;
    }

    /**
     * Three rounded vertical gradients. The ids tell SeekBar which layer is the full-width
     * background, which one to clip to the secondary (buffered) progress and which one to clip to
     * the played progress, drawn on top.
     */
    private Drawable buildSeekDrawble() {
        int startColor = 0xFF33333C;
        int centerColor = 0xFF585757;
        int endColor = 0x7F747373;
        GradientDrawable bgGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor,
                centerColor, endColor });
        bgGrad.setCornerRadius(getPXFromDip(2));
        bgGrad.setShape(GradientDrawable.RECTANGLE);

        // second color
        startColor = 0xFFC8C8C8;
        centerColor = 0x7FFFFFFF;
        endColor = 0x7FFFFFFF;
        GradientDrawable secondaryProg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                startColor, centerColor, endColor });
        secondaryProg.setCornerRadius(getPXFromDip(2));
        secondaryProg.setShape(GradientDrawable.RECTANGLE);

        startColor = 0xFFB4BCC5;
        centerColor = 0xFF375478;
        endColor = 0x7F28476E;
        GradientDrawable progressDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                startColor, centerColor, endColor });
        progressDrawable.setCornerRadius(getPXFromDip(2));
        progressDrawable.setShape(GradientDrawable.RECTANGLE);

        LayerDrawable progressDraw = new LayerDrawable(new Drawable[] { bgGrad, secondaryProg, progressDrawable });
        progressDraw.setId(0, android.R.id.background);
        progressDraw.setId(1, android.R.id.secondaryProgress);
        progressDraw.setId(2, android.R.id.progress);
        return progressDraw;
    }

    /**
     * Truncates toward zero: at density 1.5 the ratio is 2.25, so 3 dip gives 6.75, which becomes
     * 6 px.
     */
    public int getPXFromDip(int dip) {
        return (int) (dip * ratioDIPtoPX);
    }

    public int getPXFromSP(int sp) {
        return (int) (sp * ratioSPtoPX);
    }

    /**
     * Reads the image from the classpath rather than from Android resources and sets its target
     * density to the screen dpi × 1.5, so the image draws 1.5 times larger than it would at the
     * screen's own density.
     */
    private Drawable getDrawable(String filename, String name) {
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        // images are loaded from the classpath, not from the app's resources
        InputStream is = loader.getResourceAsStream(BASE_RES_DIR + filename);
        BitmapDrawable bmpD = new BitmapDrawable(is);
        bmpD.setTargetDensity((int) (dMetrics.densityDpi * DENSITY_MULTIPLIER));
        return bmpD;
    }

    /**
     * Releases the player if onPause has not already done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Position and playing state are read before closeEverything, because after it mediaPlayer is
     * null.
     */
    @Override
    protected void onPause() {
        if (mediaPlayer != null) {
            positionWhenPaused = mediaPlayer.getCurrentPosition();
            wasPlayingWhenPaused = mediaPlayer.isPlaying();
        }
        closeEverything();
        // The progress poll stops with the player; onPrepared starts it again after a resume.
        handler.removeMessages(MyHandler.UPDATE_PROGRESS);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        long l = (System.currentTimeMillis() - sessionStartTime) / 1000;

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        // Releases the wake lock two seconds later unless onResume removes this message first,
        // which it does.
        handler.sendEmptyMessageDelayed(MyHandler.RELEASE_WAKELOCK_CMD, 2000);
        super.onPause();
    }

    /**
     * Only logs. Returning false makes MediaPlayer call onCompletion next, and onCompletion
     * finishes the activity.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "error in Media player: " + what + " " + extra);
        return false;
    }

    /**
     * Runs from the delayed RELEASE_WAKELOCK_CMD and does nothing when no lock is held.
     */
    void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Used by onPause and onNewIntent. stop() can throw when the player is not yet prepared, so
     * the exception is caught and release still runs. The wake lock is released as well.
     */
    private void closeEverything() {
        this.closeOptionsMenu();

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                // ignored; the player is released right after
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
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

    /**
     * Proceeds only for the current player while a surface exists; anything else is a leftover
     * player and is released. The surface buffer is set to the video's own size, the spinner is
     * hidden, a saved resume position is applied, playback starts, and the seek bar range becomes
     * the duration in milliseconds. The first progress poll is due 500 ms later.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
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
            simpleBumper.setVisibility(View.GONE);
            if (positionWhenPaused > 0) {
                mp.seekTo(positionWhenPaused);
                positionWhenPaused = 0;
            }
            mp.start();
            VideoControlsBean controls = videoControls;
            controls.updatePlayPauseButtons(false);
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
     * Fits the video inside the screen while keeping its aspect ratio, comparing the ratios by
     * cross-multiplying instead of dividing. Example: screen 1920×1080 and video 640×480 give
     * 640×1080 < 1920×480, so the video is the taller shape and the width becomes 1080×640/480 =
     * 1440, giving 1440×1080. When either video dimension is 0, the surface takes the full screen.
     */
    private void adjustSurfaceViewBounds(int videoWidth, int videoHeight) {
        if (mediaPlayer != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // make the video stay within the screen dimensions
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * height > width * videoHeight) { // meaning our aspect ratio is higher than the views
                    // aspect ratio
                    height = width * videoHeight / videoWidth;
                } else if (videoWidth * height < width * videoHeight) { // meaning our aspect ratio
                    // is too tall, so narrow the width
                    width = height * videoWidth / videoHeight;
                }
            }
            SurfaceView preview = mPreview;
            preview.getLayoutParams().width = width;
            preview.getLayoutParams().height = height;
            preview.requestLayout();
        }
    }

    /**
     * Only user drags update the counters here, and only while the controls are shown;
     * programmatic changes from updateProgress have already drawn their values.
     */
    @Override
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
        // Every progress change cancels the pending poll, including changes made by updateProgress
        // itself. The poll survives only because updateProgress reposts afterwards. A drag leaves
        // it stopped until onStopTrackingTouch, or onPrepared while the player prepares, sends a
        // new one.
        handler.removeMessages(MyHandler.UPDATE_PROGRESS);
    }

    /**
     * Each resume replaces the wake lock with a new screen-bright lock and shows the spinner. The
     * spinner marks the player as preparing until onPrepared hides it.
     */
    @Override
    protected synchronized void onResume() {
        super.onResume();
        System.out.println("MediaPlayerActivity.onResume()");

        sessionStartTime = System.currentTimeMillis();

        try {
            PackageInfo info = getApplication().getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            String versionName = info.versionName;
        } catch (Throwable e) {
            Log.e(TAG, "Error retrieving packagemanager", e);
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // relock wakelock
        handler.removeMessages(MyHandler.RELEASE_WAKELOCK_CMD);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, MediaPlayerActivity.class.getSimpleName());
        mWakeLock.acquire();
        simpleBumper.setVisibility(View.VISIBLE);
        // A surface kept through the pause gets no new surfaceCreated, so the player released in
        // onPause starts again here. Before the first surfaceCreated the surface is not valid.
        if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    /**
     * Only the down event of a gesture toggles the controls and is reported as consumed, so a tap
     * flips visibility exactly once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean z;
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            z = false;
        } else {
            // toggle video controls
            if (videoControls != null && videoControls.isVisible()) {
                hideShowClipBrowser(false, false);
            } else if (videoControls != null) {
                hideShowClipBrowser(true, false);
            }
            z = true;
        }
        return z;
    }

    /**
     * Records the URL, creates a player when none exists, and attaches it to the current surface.
     * prepareAsync returns at once, and onPrepared continues the start. Any Throwable during setup
     * is logged and ends the activity.
     */
    protected void play(String url) {
        currentlyPlayingUrl = url;
        try {
            MediaPlayer player = mediaPlayer;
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
            player.setDisplay(holder);
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Throwable e) {
            Log.e(TAG, "error in play", e);
            finish();
        }
    }

    /**
     * Adopts the holder if none is stored, sets the buffer to the new surface size, then refits
     * the view to the last known video size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.holder == null) {
            this.holder = holder;
        }
        if (holder != null) {
            holder.setFixedSize(width, height);
            adjustSurfaceViewBounds(mVideoWidth, mVideoHeight);
        }
    }

    /**
     * A fresh start plays the intent's URL. A resume after a pause while playing replays the last
     * URL, and the flag is cleared so that a later surface recreation starts from the intent
     * again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated: ");
        this.holder = holder;
        if (holder != null) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        if (!wasPlayingWhenPaused) {
            play(currentContentUri);
        } else {
            play(currentlyPlayingUrl);
            wasPlayingWhenPaused = false;
        }
    }

    /**
     * Prepares a second player without a display or listeners. It also overwrites
     * currentlyPlayingUrl, so a later resume would replay this URL.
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

    /**
     * Forgets the holder only when it is the stored one. onPrepared then releases any player that
     * finishes preparing without a surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed: ");
        if (this.holder == holder) {
            this.holder = null;
        }
    }

    /**
     * Playback pauses for the whole drag, and the pending auto-hide is cancelled so the controls
     * stay up.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeMessages(MyHandler.HIDE_CLIP_BROWSER);
    }

    /**
     * While the player is still preparing, the drag is ignored. Otherwise the player seeks to the
     * thumb position and restarts, the poll resumes, and the controls hide 500 ms later.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isPreparing()) {
            return;
        }
        videoControls.updatePlayPauseButtons(false);
        handler.sendEmptyMessage(MyHandler.UPDATE_PROGRESS);

        int adjustedSeek = seekBar.getProgress();
        mediaPlayer.seekTo(adjustedSeek);
        mediaPlayer.start();
        nowSeekingPosition = adjustedSeek;

        Message msg = handler.obtainMessage(MyHandler.HIDE_CLIP_BROWSER);
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Reads the position only while playing, and touches the views only while the controls are
     * shown. The progress dialog is dismissed once playback has clearly moved: for example, after
     * a seek to 60000 it closes when a poll shows a jump of more than 100 ms and a position of at
     * least 60500.
     */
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

            if ((oldPosition != currentPosition || !mediaPlayer.isPlaying()) && progress != null
                    && progress.isShowing() && Math.abs(oldPosition - currentPosition) > 100
                    && currentPosition >= nowSeekingPosition + 500) {
                nowSeekingPosition = -1;
                progress.dismiss();
            }
        }
        // This reposts unconditionally, so the 500 ms poll keeps running while playback is paused
        // or buffering, until onPause removes it. It has to come after setProgress, because that
        // call reaches onProgressChanged, which removes every pending UPDATE_PROGRESS.
        handler.sendEmptyMessageDelayed(MyHandler.UPDATE_PROGRESS, 500);
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds: 125000 gives 2 minutes and (125000
     * − 120000)/1000 = 5 seconds, so "02:05". Minutes have no upper limit, so 6000000 gives
     * "100:00".
     */
    private String formatDuration(int duration) {
        StringBuilder sb = new StringBuilder();
        int mins = duration / 60000;
        if (mins < 10) {
            sb.append('0');
        }
        sb.append(mins);
        sb.append(':');
        int secs = (duration - mins * 60 * 1000) / 1000;
        if (secs < 10) {
            sb.append('0');
        }
        sb.append(secs);
        return sb.toString();
    }

    /**
     * Back ends the activity outright; every other key keeps the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            z = true;
        } else {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }

    public void onClipBrowserClosing() {
        hideShowClipBrowser(false, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stops the current video and drops the wake lock before the new URL is taken.
        closeEverything();
        // The new intent's URL replaces the old one and resume state is cleared, so the next
        // surfaceCreated, or onResume over a kept surface, plays it from the start.
        setIntent(intent);
        currentContentUri = intent.getStringExtra("MEDIA_URL");
        wasPlayingWhenPaused = false;
        positionWhenPaused = 0;
        currentlyPlayingUrl = null;
        super.onNewIntent(intent);
    }

    /**
     * Size events from any other player are ignored; the current one triggers a refit of the
     * surface.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mp == mediaPlayer) {
            mVideoHeight = height;
            mVideoWidth = width;
            adjustSurfaceViewBounds(mVideoWidth, mVideoHeight);
        }
    }

    /**
     * Static helpers that build toasts with a chosen gravity and offset. The centered variants
     * cancel themselves after MAX_TOAST_TIME.
     */
    private static class RhythmToast extends Toast {

        /**
         * Milliseconds after which a centered toast is cancelled.
         */
        private static final long MAX_TOAST_TIME = 7500;

        public RhythmToast(Context ctx) {
            super(ctx);
        }

        public static Toast makeText(Context context, CharSequence text, int duration, int x, int y, int gravity) {
            Toast toast = makeText(context, text, duration);
            toast.setGravity(gravity, x, y);
            return toast;
        }

        public static Toast makeText(Context context, int resId, int duration, int x, int y, int gravity) {
            Toast toast = makeText(context, resId, duration);
            toast.setGravity(gravity, x, y);
            return toast;
        }

        public static Toast makeCenteredText(Context context, int resId, int duration) {
            final Toast t = makeText(context, resId, duration, 0, 0, Gravity.CENTER);
            // The cancel is posted on the toast's own view, so it runs on the looper that view
            // belongs to.
            t.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    t.cancel();
                }
            }, MAX_TOAST_TIME);
            return t;
        }

        public static Toast makeCenteredText(Context context, CharSequence text, int duration) {
            final Toast t = makeText(context, text, duration, 0, 0, Gravity.CENTER);
            t.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    t.cancel();
                }
            }, MAX_TOAST_TIME);
            return t;
        }

    }

    /**
     * Groups the control views so that one object can show or hide the row and swap play and
     * pause. hide() uses GONE, so the row gives up its space.
     */
    private class VideoControlsBean {

        ImageButton play;

        ImageButton pause;

        SeekBar seekBar;

        ImageView close;

        TextView progressiveCounter;

        TextView regressiveCounter;

        View container;

        public VideoControlsBean(ImageButton play, ImageButton pause, SeekBar seekBar, ImageView close, View container,
                TextView progressiveCounterP, TextView regressiveCounterP) {
            this.play = play;
            this.pause = pause;
            this.seekBar = seekBar;
            this.close = close;
            progressiveCounter = progressiveCounterP;
            regressiveCounter = regressiveCounterP;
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
         * Passing true shows play and hides pause, and false does the opposite, so exactly one of
         * the two buttons is visible.
         */
        void updatePlayPauseButtons(boolean pause) {
            play.setVisibility(pause ? View.VISIBLE : View.GONE);
            this.pause.setVisibility(pause ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Created in onCreate on the main thread, so every command runs on the UI thread. Codes
     * without a case fall through to default and are ignored.
     */
    private class MyHandler extends Handler {

        protected static final int FINISH_CMD = 3;

        public static final int HIDE_CLIP_BROWSER = 7;

        protected static final int PLAY_CMD = 2;

        public static final int RELEASE_WAKELOCK_CMD = 8;

        public static final int SHOW_ERROR_CMD = 4;

        protected static final int UPDATE_PROGRESS = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_CMD:
                    finish();
                    break;

                // The poll entry point; updateProgress reposts this same code every 500 ms.
                case UPDATE_PROGRESS:
                    updateProgress();
                    break;

                case HIDE_CLIP_BROWSER:
                    hideShowClipBrowser(false, false);
                    break;

                case RELEASE_WAKELOCK_CMD:
                    releaseWakeLock();
                    break;

                // Shows a centered long toast that is cancelled after at most MAX_TOAST_TIME.
                case SHOW_ERROR_CMD:
                    RhythmToast.makeCenteredText(MediaPlayerActivity.this,
                            "A network error has occurred", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }

    }

}
