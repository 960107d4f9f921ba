/*
 * Plays a live channel inside a block through the player library and drives the overlay around it.
 * getViewLayout inflates the layout, creates the player with a PlayerListener and registers this
 * controller with the activity. refreshView then picks the channel and starts playback, or shows
 * an error dialog when there is none. Player callbacks switch between a buffering indicator and
 * media controls that fade after a delay through mHandler. Connection failures schedule player
 * rebuilds on a timer with a growing delay. onPause tears the player down and cancels retries, and
 * onResume restarts it.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.VelbeDexVideoBlock;

import java.util.Timer;
import java.util.TimerTask;

import tv.velbedex.library.player.Factory;
import tv.velbedex.library.player.IPlayer;
import tv.velbedex.library.player.IPlayerListener;
import tv.velbedex.library.player.data.Channel;
import tv.velbedex.library.player.data.LiveChannel;
import tv.velbedex.library.player.data.PlaybackError;

public class VelbeDexVideoController extends BlockViewController
{
	private static final String ERROR_MSG = "Live broadcast unavailable. Try again later.";
    /**
     * Milliseconds the media controls stay visible after the last showControls call before
     * FADE_OUT hides them.
     */
    private static final int TIME_OUT = 4000;
    /**
     * Message code that mHandler handles by hiding the controls.
     */
    private static final int FADE_OUT = 1;
	public static final String CHANNEL_INFO_KEY = "channel_info";
	private Channel mChannel;
	private IPlayer mPlayer;
	private LinearLayout mMediaLayout;
    private TextView mBufferingValue;
    private View mBufferingText;
    private ImageButton mTogglePlayPause;
    private AppViewControllerActivity mContext;
    /**
     * Visibility and play state are mirrored here, so taps and callbacks can choose what to do
     * without querying the views or the player.
     */
    private boolean mIsShowingControl;
    private boolean mIsShowingBuffer;
    private boolean mIsPaused;
    private boolean mIsDestroyed; // is Destroyed when the screen is paused
    // Delay time to check the connection is re-established
    private static final int DEFAULT_TIMER = 5000;
    /**
     * Timer, pending retry task and current retry delay in milliseconds. Together they hold at
     * most one scheduled player rebuild, and the delay grows on each connection error until
     * playback data arrives or the screen pauses.
     */
    private Timer mRecheckTimer = null;
    private TimerTask mRecheckTimerTask = null;
    private int mRecheckDelay = 0;
	
	public VelbeDexVideoController(Block b)
	{
		super(b);
	}
	
	@Override
	public VelbeDexVideoBlock getBlock()
	{
		return (VelbeDexVideoBlock) this.block;
	}
	
	@Override
	public Class getBlockClass()
	{
		return VelbeDexVideoBlock.class;
	}
	
	@Override
	public void onPause()
	{
		// Set first, so a retry already posted to the UI thread sees it and skips rebuilding the
		// player.
		this.mIsDestroyed = true;
		this.mPlayer.destroyView();
		// Resetting the delay means the first failure after resuming waits 5 seconds again.
		this.mRecheckDelay = 0;
		if(this.mRecheckTimerTask != null)
		{
			this.mRecheckTimerTask.cancel();
			this.mRecheckTimerTask = null;
		}
		if(this.mRecheckTimer != null)
		{
			// A cancelled Timer cannot take new tasks, so it is dropped and onPlaybackError
			// creates a fresh one on the next error.
			this.mRecheckTimer.cancel();
			this.mRecheckTimer = null;
		}
	}
	    
	@Override
	public void onResume()
	{
		// Restarts only after a matching onPause, so a resume without a prior pause does not
		// create the player view a second time.
		if(mIsDestroyed)
		{
			this.mIsDestroyed = false;
			resumePlayer();
		}
	}

	@Override
	public View getViewLayout(final AppViewControllerActivity context) {
		mContext = context;
		context.addCallbackController(this);
		final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				// only handle touch if not in buffering state
				if (!mIsShowingBuffer){
					if (mIsShowingControl){
						hideControls();
					}else{
						showControls();
					}
				}
				// consume the event so that media is handled and perform click isn't fired
				return true;
			}
		});


        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.velbedex_player, null);
		relativeLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning true claims the touch from ACTION_DOWN onward, so the gesture detector
				// receives the full sequence it needs to recognize a single tap.
				return true;
			}
		});
		
        // The player draws into the layout's player root and reports events to a new
        // PlayerListener. mContext is assigned above because the listener's callbacks use it.
        mPlayer = Factory.createPlayer(context, (ViewGroup) relativeLayout.findViewById(R.id.velbedex_player_root), new PlayerListener());
        mMediaLayout = (LinearLayout) relativeLayout.findViewById(R.id.media_controller);
        mBufferingValue = (TextView) relativeLayout.findViewById(R.id.velbedex_bufferingValue);
        mBufferingText = relativeLayout.findViewById(R.id.velbedex_bufferingText);

        mTogglePlayPause = (ImageButton) relativeLayout.findViewById(R.id.pause);
        mTogglePlayPause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                togglePlayPause();
            }
        });              
		setLayoutBackground(context, relativeLayout, this.block);
		return relativeLayout;
	}

	@Override
	public void refreshView() {
		int channelId = getBlock().getChannelId();
		// Reuses the current channel when the ID is unchanged, so refreshing with ID 7 while
		// channel 7 is loaded keeps that object. A different ID builds a new LiveChannel, and an
		// ID of 0 or less clears the channel so resumePlayer shows the error dialog.
		if(channelId > 0){
			if(this.mChannel == null || this.mChannel.getId().intValue() != channelId){
				this.mChannel = new LiveChannel(null, channelId, null, null, null, null, null);
			}
		}else{
			this.mChannel = null;
		}
		resumePlayer();
	}

	/**
	 * Pausing and play
	 */
    protected void togglePlayPause()
    {
        // The local flag is flipped after the player call and decides the icon: paused shows the
        // play image and playing shows the pause image. onResumePlayback resets it to playing.
        this.mPlayer.togglePause();
        this.mIsPaused = !this.mIsPaused;
        if (this.mIsPaused)
            this.mTogglePlayPause.setImageResource(android.R.drawable.ic_media_play);
        else
            this.mTogglePlayPause.setImageResource(android.R.drawable.ic_media_pause);  
    }  
    
    /**
     * Start playing the current channel, or show the pop-up message if there is none
     */
    protected void resumePlayer()
    {
		if(this.mChannel != null){
	        this.mPlayer.createView(this.mChannel);                      
		}else{
			showPopupMsg();
		}
    }
    
    /**
     * Show the media controls
     */
    protected void showControls()
    {
    	if(!this.mIsShowingControl)
    	{
            if (this.mMediaLayout != null){
                this.mMediaLayout.setVisibility(View.VISIBLE);
            }
    		this.mIsShowingControl = true;
    	}
    	// Any pending FADE_OUT is removed before the new one is queued, so each call restarts the
    	// 4-second countdown instead of letting an earlier message hide the controls early.
    	Message msg = this.mHandler.obtainMessage(FADE_OUT);
    	this.mHandler.removeMessages(FADE_OUT);
		this.mHandler.sendMessageDelayed(msg, TIME_OUT);
    }
    
    /**
     * Hide the controls
     */
    protected void hideControls()
    {
    	if(this.mIsShowingControl)
    	{
            if (this.mMediaLayout != null){
                this.mMediaLayout.setVisibility(View.GONE);
            }
    		this.mIsShowingControl = false;
    	}
    }
    
    /**
     * Pop-up message to notify the streaming is not available
     */
	protected void showPopupMsg() {
		// Posted through runOnUiThread because onPlaybackError also calls this, not only UI code.
		this.mContext.runOnUiThread(new Runnable(){
			public void run(){
		        AlertDialog dialog = new AlertDialog.Builder(mContext)
		        .setTitle(R.string.media_error_title)
		        .setMessage(ERROR_MSG)
		        .setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                dialog.dismiss();
		                mContext.finish();
		            }
		        })
		        .setCancelable(false)
		        .create();
		        mContext.showDialog(123456, dialog);
			}
		});
	}
    
    /**
     * Show the buffer
     */
    protected void showBuffer()
    {
    	// Set before hiding the controls so taps are ignored while buffering. The percentage
    	// restarts at 0% and bufferingProgress updates it.
    	this.mIsShowingBuffer = true;
        this.hideControls();
        this.mBufferingValue.setText("0%");
        this.mBufferingValue.setVisibility(View.VISIBLE);
        this.mBufferingText.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Handles the delayed messages queued by showControls; any code other than FADE_OUT is
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what)
        	{
        		case FADE_OUT:
        			hideControls();
        			break;
        	}
        }
    };
    
    /**
     * Receives player events. Most only log at debug level, while the ones that change views post
     * their work through runOnUiThread.
     */
    protected class PlayerListener implements IPlayerListener {
    	private static final String TAG = "PlayerListener";
        
        public void setMovieGeometry(int width, int height, SurfaceView view) {
        	if (LogMgr.isLoggable(Log.DEBUG)){
        		LogMgr.debug(TAG, String.format("setMovieGeometry(%d, %d, %s)", width, height, view));
        	}        	
        }

        public void pauseEnabled() {
        	if (LogMgr.isLoggable(Log.DEBUG)){
        		LogMgr.debug(TAG, "pauseEnabled()");
        	}
        }   

        public void onBufferUnderrun() {
        	if (LogMgr.isLoggable(Log.DEBUG)){
        		LogMgr.debug(TAG, "onBufferUnderrun()");
        	}
        	mContext.runOnUiThread(new Runnable(){
    			public void run(){
    				showBuffer();
    			}
    		});          	
        }   

        public void onResumePlayback() {
        	if (LogMgr.isLoggable(Log.DEBUG)){
        		LogMgr.debug(TAG, "onResumePlayback()");
        	}
    		mContext.runOnUiThread(new Runnable(){
    			public void run(){
    				// Playback running again clears the buffering state, marks the player as not
    				// paused and shows the controls, which then fade after the timeout.
    				mTogglePlayPause.setImageResource(android.R.drawable.ic_media_pause);
    				mIsPaused = false;
    				mBufferingValue.setVisibility(View.GONE);
    				mBufferingText.setVisibility(View.GONE);
    				mIsShowingBuffer = false;
    				showControls();
    				// Keep the screen on
    				mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    			}
    		});
        } 

        public void onVideoEnded() {
        	if (LogMgr.isLoggable(Log.DEBUG)){
        		LogMgr.debug(TAG, "onVideoEnded()");
        	}
    		// The end of the stream closes the whole activity.
    		mContext.finish();
        } 

        public void onPlaybackError(PlaybackError error) {
        	LogMgr.error(TAG, String.format("onPlaybackError(%s)", error));
        	// An offline channel shows the error dialog, connection and gateway errors schedule a
        	// retry, and any other error is only logged.
        	if (error == PlaybackError.ChannelOffline){
        		showPopupMsg();
        	}else if (error == PlaybackError.ConnectionError || error == PlaybackError.GatewayError){
				if (mRecheckTimer == null) {
					mRecheckTimer = new Timer();
				}
				
				/** Retry connection for some time.
				 * The wait time increases by 5 seconds gradually
				 * Max time to retry is 30 seconds
				 */
				if (mRecheckTimerTask != null) {
					// Cancelling the previous task keeps only one retry pending when errors arrive
					// in quick succession.
					mRecheckTimerTask.cancel();
				}
				mRecheckTimerTask = new TimerTask() {
					@Override
					public void run() {
						// The player is rebuilt on the UI thread, together with showBuffer.
						if (mContext != null) {
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									// Skips the rebuild if the screen was paused after the task
									// was scheduled.
									if (mPlayer != null && !mIsDestroyed) {
										mPlayer.destroyView();
										mPlayer.createView(mChannel);
										// Checked so a repeated retry does not reset the shown
										// percentage to 0%.
										if (!mIsShowingBuffer) {
											showBuffer();
										}
									}
								}
							});
						}
					}
				};
				
				// The delay grows by 5000 ms per error up to 30000. Errors one through six wait 5,
				// 10, 15, 20, 25 and 30 seconds, and later ones stay at 30 seconds until a reset.
				if (mRecheckDelay < 30000) {
					mRecheckDelay += DEFAULT_TIMER;
				}
				mRecheckTimer.schedule(mRecheckTimerTask, mRecheckDelay);
    		}
        }

        public void bufferingProgress(final int progress) {
        	if (LogMgr.isLoggable(Log.DEBUG)){
        		LogMgr.debug(TAG, String.format("bufferingProgress(%d)", progress));
        	}
        	
        	// connection has been restablished
      		if (mRecheckTimerTask != null)
      		{
      			// Any buffering progress counts as recovery: the pending retry is cancelled, and
      			// the next failure starts again from a 5-second wait.
      			mRecheckDelay = 0;
      			mRecheckTimerTask.cancel();
      			mRecheckTimerTask = null;
      		}

        	mContext.runOnUiThread(new Runnable(){
    			public void run(){
    				// Progress is shown as a whole percentage, so 42 displays as 42%.
    				mBufferingValue.setText(String.format("%d%%", progress));
    			}
    		});

        }

        /**
         * Codec errors are only logged; they neither stop nor retry playback.
         */
        public void onCodecError(boolean audio, boolean video) {
        	LogMgr.error(TAG, String.format("onCodecError(%s, %s)", audio, video));
        }

        public void onViewerCountChanged(int viewers, int all) {
        	if (LogMgr.isLoggable(Log.DEBUG)){
        		LogMgr.debug(TAG, String.format("onViewerCountChanged(%d, %d)", viewers, all));
        	}
        }

        public void timeCounterChanged(int current, int duration) {
        	if (LogMgr.isLoggable(Log.DEBUG)){
        		LogMgr.debug(TAG, String.format("timeCounterChanged(%d, %d)", current, duration));
        	}
        }
    }
}
