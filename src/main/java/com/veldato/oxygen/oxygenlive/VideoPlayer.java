/*
 * Plays one video full screen. The URI and a reporting value come from saved state or, failing
 * that, from the intent extras "source" and "Reporting Value". onCreate shows a network alert for
 * remote paths when there is no connection, and returns to SplashScreen when no app is loaded.
 * Otherwise it builds a VideoView and shows a progress dialog until the video is prepared. Cancel,
 * success and failure are logged to TrackingMgr with the path and reporting value, and the
 * playback position is saved in onPause and restored in onResume.
 */
package com.veldato.oxygen.oxygenlive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.reporting.FlurryReportingMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * Very simple activity that provided auto starting video playback
 * given a URL of the video and no other main UI elements.
 *
 */
public class VideoPlayer extends Activity {	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int NETWORK_ERROR = 123456;
    private VideoView mVideoView;    
    /**
     * Playback position in ms taken in onPause; 0 means no seek on resume.
     */
    private int mCurrentVidPos;
    private String path;
    private String mReportingValue;
    
    @Override
	protected void onStart() {		
		FlurryReportingMgr.onStartSession(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryReportingMgr.onEndSession(this);
		super.onStop();
	}

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);                 
                
        Intent intent = getIntent();
        
        // Saved state takes precedence, so a recreated activity plays the same video.
        if (icicle != null) {
        	path = icicle.getString("source");
        	mReportingValue = icicle.getString("Reporting Value");
        }
        else if (intent != null) {        	       	
        	path = getIntent().getStringExtra("source");
        	mReportingValue = getIntent().getStringExtra("Reporting Value");
        }                 
	
        // A connection is required only for non-local paths; the alert's button finishes the
        // activity.
        if (!Util.isLocalFileURL(path) && !Util.hasInternetConnection())
        	showDialog(NETWORK_ERROR);
        else if ( AppResource.getInstance().getApp() == null )
		{
			AppResource.getInstance().clearHistory();
        	startActivity( new Intent(this, SplashScreen.class) );        	
        	AppResource.getInstance().setCurrentAppViewControllerActivity(null);
			finish();
		}
		else
		{	
			// Must run before setContentView to take effect.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	        mVideoView = new VideoView(this);  
	        	       
	        LinearLayout layout = new LinearLayout(this);
	        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	        layout.setOrientation(LinearLayout.VERTICAL);
	        layout.addView(mVideoView);
	        layout.setGravity(Gravity.CENTER);
	        
	        
	        setContentView(layout);	        
	        
	        // Checked after the layout is set; a missing path only shows a toast and finishes.
	        if (path == null) {
	            Toast.makeText(this, "The Video URL seems to be missing.", Toast.LENGTH_LONG).show();
	            finish();
	            return;
	        }
	      
	        final ProgressDialog progress = new ProgressDialog(this);
	        progress.setMessage("Loading ...\nHit back to cancel.");	        
	        progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
	                // Back while loading counts as a cancel; a zero repeat count keeps auto-repeat
	                // from logging it more than once.
	                if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
	                	progress.cancel();
	                    TrackingMgr.getInstance().logVideo(path, mReportingValue, "cancel");
	                    VideoPlayer.this.finish();
	                }
	                // Returning false leaves the key to the dialog's default handling as well.
	                return false;
	            }
	        });        
	        progress.show();
	        mVideoView.setVideoURI(Uri.parse(path));
	        mVideoView.setMediaController(new MediaController(this));
	
	        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            public void onCompletion(MediaPlayer mediaPlayer) {
	                if (progress != null) {
	                    progress.cancel();
	                }
	                if (mVideoView != null) {
	                    // Nulling the view makes onPause and onResume skip position handling while
	                    // the activity finishes.
	                    mVideoView = null;
	                }
	                TrackingMgr.getInstance().logVideo(path, mReportingValue, "success");
	                VideoPlayer.this.finish();
	            }
	        });
	       
	        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	            public void onPrepared(MediaPlayer mediaPlayer) {
	                if (progress != null) {
	                    progress.cancel();
	                }	                                       
	            }
	        });        
	       
	        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
	            	TrackingMgr.getInstance().logVideo(path, mReportingValue, "failure");
	                // Returning false leaves the error to VideoView's default handling instead of
	                // consuming it here.
	                return false;
	            }
	        });
	        
	        mVideoView.start();      
        }
    }
    
    @Override
    protected Dialog onCreateDialog( int id )
	{
		// Only NETWORK_ERROR builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch ( id )
		{
			case NETWORK_ERROR:
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.media_error_title)
					.setMessage( R.string.media_error_msg)
					.setNegativeButton( R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    dialog.dismiss();
		                    VideoPlayer.this.finish();
		                }
		            })
					.setCancelable(false)
		            .create();
				break;
		}
		return dialog;
	}

    @Override
    protected void onResume() {
        super.onResume();

        if (mVideoView != null && path != null) {
            if (mCurrentVidPos > 0) {
                mVideoView.seekTo(mCurrentVidPos);
            }
        }
    }

    @Override
    protected void onPause() {

        if (mVideoView != null && path != null) {
            // Paused before reading so the saved position matches where playback stopped.
            if (mVideoView.isPlaying())
                mVideoView.pause();
            mCurrentVidPos = mVideoView.getCurrentPosition();
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate, so a recreated activity restores the same source and
        // reporting value.
        outState.putString("source", path);
        outState.putString("Reporting Value", mReportingValue);
        super.onSaveInstanceState(outState);
    }
}
