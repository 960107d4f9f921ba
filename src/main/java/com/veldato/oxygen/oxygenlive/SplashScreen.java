/*
 * Shows the startup screen while the app loads and turns messages posted to a main-thread Handler
 * into screen actions: loading text, placement of the loading indicator, an ad, alert dialogs and
 * the final launch. Each onResume starts a background thread that runs run(). Depending on
 * AppResource's launch status, loaded app and history, that thread hands the handler to startApp,
 * posts FINISHED, or closes the screen. FINISHED waits for a pending ad and then schedules LAUNCH,
 * which fires the app's start events. The ad listener and the handler share mDelayLaunch and
 * mStartTime to decide how long the screen stays up.
 */
package com.veldato.oxygen.oxygenlive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.reporting.FlurryReportingMgr;
import com.veldato.oxygen.oxygenlive.util.ConnectionChangeReceiver;
import com.qualara.android.ad.AdManager;
import com.qualara.android.ad.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.TimerTask;

import org.apache.http.impl.cookie.DateUtils;

public class SplashScreen extends Activity implements Runnable {

	private static final String CLASS_TAG = SplashScreen.class.getSimpleName();
	/**
	 * Time in ms when an ad became ready. While it stays -1, the FINISHED branch keeps the current
	 * launch delay.
	 */
	private long mStartTime = -1;
	/**
	 * Delay in ms before LAUNCH is posted. When an ad is showing, it is replaced by the time left
	 * in that ad's 5-second window.
	 */
	private long mDelayLaunchTime = 500;
	/**
	 * True while an ad request is pending. setUpRhythmAd sets it and each listener outcome clears
	 * it; FINISHED keeps retrying while it holds.
	 */
	private boolean mDelayLaunch = false;
	/**
	 * Counts one-second re-posts of FINISHED; after 5 the launch goes ahead even if the ad never
	 * answered.
	 */
	private int adWaitCounter = 0;
	/**
	 * Message codes the handler dispatches on; any code not listed below is treated as a
	 * status-text update.
	 */
	private static final int LAUNCH = 66;
	public static final int NO_INTERNET = 83;
	public static final int FINISHED = 9;
	public static final int DISPLAY_AD = 50;
	public static final int DISPLAY_LOADING = 51;
	public static final String MESSAGE = "msg";
	public static final String TITLE = "title";
	// The following constants are for showing alerts
	public static final int REQUIRED_UPDATE_FAIL = 8;
	public static final int SQL_UPDATE_FAIL = 7;
	public static final int REQUIRED_DOWNLOAD_FAIL = 81;
	public static final int REQUIRED_UPDATE_OUT_OF_SPACE = 82;
	public static final int SQL_UPDATE_OUT_OF_SPACE = 71;
	/**
	 * Counts REQUIRED_DOWNLOAD_FAIL messages for the life of this activity; the fourth one
	 * switches from a retry alert to an exit alert.
	 */
	private int mRequiredDownloadFailCounter;

	
	/**
	 * Created during activity construction, so it is bound to the main thread, and every branch
	 * may touch views even when the background thread posts the message.
	 */
	private final Handler handler = new Handler() {	        
        public void handleMessage(Message msg) {						
			if (msg.what == DISPLAY_LOADING) {
				Bundle data = msg.getData();
				// Percent of screen height from -100 to 100; a missing key reads as 0, which
				// centers the indicator.
				int updateNoticePosition = data.getInt("updateNoticePosition");
				displayLoadingNotification(updateNoticePosition);
			}
			else if (msg.what == FINISHED) {
				// Re-post FINISHED one second later, at most five times (about 5 s).
				// removeMessages keeps a single retry chain in the queue.
				if (mDelayLaunch && adWaitCounter < 5) {
					// Checking if ad has loaded
					adWaitCounter++;
					this.removeMessages(FINISHED);
					this.sendEmptyMessageDelayed(FINISHED, 1000);
				} else {
					if (mStartTime > 0) {
						// Checking time left to slow down any loading screen with ads						
						long timeDiff = mStartTime + 5000 - System.currentTimeMillis();
						if (timeDiff > 0)
							mDelayLaunchTime = timeDiff;
					}
					
					postDelayed(new Runnable() {
						@Override
						public void run() {
							// Keeps at most one LAUNCH queued if FINISHED reaches this branch more
							// than once.
							if (!handler.hasMessages(LAUNCH))
								handler.sendEmptyMessage(LAUNCH);
						}														
					},
					mDelayLaunchTime);	
					
					// Dropped so a later onResume has no stale dialog to show again.
					mDialog = null;
				}
			}			
			else if (msg.what == LAUNCH) {												
				launchApp();				
			}		
			else if (msg.what == REQUIRED_UPDATE_OUT_OF_SPACE) {					
				showAlertExitMsg(R.string.required_download_out_of_space);								
			}
			else if (msg.what == REQUIRED_UPDATE_FAIL) {
				showAlertMsg(R.string.required_update_failed_message, REQUIRED_UPDATE_FAIL);
			}
			else if (msg.what == SQL_UPDATE_FAIL) {
				showAlertMsg(R.string.sql_update_failed_message, SQL_UPDATE_FAIL);
			}
			else if (msg.what == SQL_UPDATE_OUT_OF_SPACE) {
				showAlertMsg(R.string.sql_update_out_of_space, SQL_UPDATE_FAIL);
			}
			else if (msg.what == NO_INTERNET) {
				showAlertExitMsg(R.string.no_network_failed_message);
			}
			else if (msg.what == REQUIRED_DOWNLOAD_FAIL) {
				mRequiredDownloadFailCounter++;
				// Counter values 1 to 3 offer a retry through alertViewDelegate; the fourth
				// failure shows the exit alert instead.
				if (mRequiredDownloadFailCounter < 4)
					showAlertMsg(R.string.required_download_failed_message, REQUIRED_DOWNLOAD_FAIL);
				else
					showAlertExitMsg(R.string.required_download_limit_failed_message);
			}
			else if (msg.what == DISPLAY_AD) {
				Bundle data = msg.getData();
				setUpRhythmAd(data.getString("appId"));
			}		
			else {						
				Bundle data = msg.getData();				
				if (data != null) {	
					TextView msgView = (TextView) findViewById(R.id.splash_loading_msg);
					// The title, when present, goes on its own line above the message.
					msgView.setText((data.getString(TITLE) != null ? data.getString(TITLE) + "\n" : "") + data.getString(MESSAGE));
				}							
			}			 			
        }		        
	};
	
	private AlertDialog mDialog;
	@Override
	protected void onResume() {
		super.onResume();
		
		// Shows again a dialog that onPause dismissed but still holds.
		if (mDialog != null) {			
			mDialog.show();
		}
		
		// If this is an AdHoc build, alert the user and kill the application if out of date
		if (AppResource.getInstance().isAdHocBuild()) {
			// A result of -1, when the date cannot be read, falls through to the normal start
			// below.
			long adhocDiffInDays = getAdhocDiffInDays();						
			if (adhocDiffInDays > 30) {
				showAlertExitMsg(R.string.adhoc_license_expired);				
			} else if (adhocDiffInDays > 20) {
				// Example: 25 days old gives "expire in 5 days". The loading thread starts only
				// after Okay is tapped, so the warning blocks startup.
				mDialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("This is a test app build and will expire in " + (30 - adhocDiffInDays) + " days")
					.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							mDialog = null;
							new Thread(SplashScreen.this).start();
						}
					})					
					.create();
				mDialog.setCancelable(false);
				mDialog.show();
			} else {
				new Thread(this).start();
			}
		} else {
			new Thread(this).start();
		}
		
		// The loading animation is posted on every resume and starts on the UI thread 500 ms later.
		TimerTask tt = new AnimationRoutine();
		handler.postDelayed(tt, 500);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
						
		// Only dismissed, not cleared, so onResume can show it again.
		if (mDialog != null) {			
			mDialog.dismiss();
		}
	}
	
	/**
	 * Used only as a Runnable posted to the handler; no Timer schedules it.
	 */
	private class AnimationRoutine extends TimerTask {

		@Override
		public void run() {
			ImageView img = (ImageView)findViewById(R.id.splash_loading_img);			
			// The layout's loading image must hold an AnimationDrawable, or this cast fails.
			AnimationDrawable  frameAnimation = (AnimationDrawable) img.getDrawable();
            frameAnimation.start();								
		}
	}
	
	protected void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop so a session spans the visible period.
		FlurryReportingMgr.onStartSession(this);
	}

	protected void onStop() {
		super.onStop();
		
		FlurryReportingMgr.onEndSession(this);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);                        			             
    }	
			
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}	
	
	/**
	 * Runs on the thread started in onResume. Because resumes can repeat, startApp is called only
	 * while the status is NOT_STARTED, and the status becomes RUNNING first. If the app is already
	 * loaded, with no history and a return through back, FINISHED replays the launch events;
	 * otherwise the splash closes.
	 */
	public void run() {
		try {
			if ( AppResource.getInstance().isLaunch() ) {
				if ( AppResource.getInstance().mLaunchStatus == AppResource.LaunchStatus.NOT_STARTED) {
					AppResource.getInstance().mLaunchStatus = AppResource.LaunchStatus.RUNNING;
					AppResource.getInstance().startApp(handler);
				}				
			} else {
				if ( AppResource.getInstance().getApp() == null ) {
					if ( AppResource.getInstance().mLaunchStatus == AppResource.LaunchStatus.NOT_STARTED) {
						AppResource.getInstance().mLaunchStatus = AppResource.LaunchStatus.RUNNING;
						AppResource.getInstance().clearHistory();
						AppResource.getInstance().startApp(handler);
					}
				} else {
					if (!AppResource.getInstance().hasHistory() && AppResource.getInstance().isFromBackButton()) {
						handler.sendEmptyMessage(FINISHED);					
					} else {
						SplashScreen.this.finish();
					}
				}				
			}		
		} catch (IOException ex) {			
			// An IOException from startApp is shown as the out-of-space exit alert.
			handler.sendEmptyMessage(REQUIRED_UPDATE_OUT_OF_SPACE);
		}		
	}
	
	/**
	 * Places the indicator by percent of screen height: positive uses the top container with a top
	 * margin, negative the bottom one with a bottom margin, zero the center. Example: height 800
	 * and 25 give marginTop 200; -25 gives marginBottom 200. Values outside ±100 are ignored.
	 */
	private void displayLoadingNotification(int updatePos) {
		if (updatePos <= 100 && updatePos >= -100) {
			int loadingPos = R.id.loading_center;		
			int marginTop = 0;
			int marginBottom = 0;
			if (updatePos > 0) {
				loadingPos = R.id.loading_top;
				marginTop = Double.valueOf((double)updatePos/100 * AppResource.getInstance().getHeight()).intValue();
			} else if (updatePos < 0) {
				loadingPos = R.id.loading_bottom;
				marginBottom = Double.valueOf((double)updatePos/100 * AppResource.getInstance().getHeight()).intValue() * -1;
			}
			View loadingLayout = findViewById(loadingPos);
			if (updatePos != 0) {
				// The chosen container must sit in a LinearLayout for this cast to hold.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadingLayout.getLayoutParams();
				params.setMargins(0, marginTop, 0, marginBottom);
			}			
			loadingLayout.setVisibility(View.VISIBLE);
			ImageView img = (ImageView)loadingLayout.findViewById(R.id.splash_loading_img);			
			AnimationDrawable  frameAnimation = (AnimationDrawable) img.getDrawable();
			frameAnimation.setCallback(img);
			// The second true restarts the animation from its first frame.
			frameAnimation.setVisible(true, true);		
		}
	}
	
	private void alertViewDelegate(int alertCode) {
		AppResource.getInstance().alertViewDelegate(alertCode);
	}
    
    /**
     * Non-cancelable alert. OK posts alertViewDelegate 100 ms later on a view, so the dialog
     * closes before AppResource acts on the code.
     */
    private void showAlertMsg(int msg, final int alertCode) {        	
    	mDialog = new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setMessage(msg)
    		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.cancel();
                	mDialog = null;
                	findViewById(R.id.splash_img).postDelayed(new Runnable() {
                		@Override
                		public void run() {
                			alertViewDelegate(alertCode);	
                		}                		
                	}, 100);                	
                }
            })            
            .create();
    	mDialog.setCancelable(false);
    	mDialog.show();
    }

    /**
     * Non-cancelable alert whose only button calls AppResource.exitApp.
     */
    private void showAlertExitMsg(int msg) {    	    	        	
    	mDialog = new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setMessage(msg)
    		.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.cancel();
                	mDialog = null;
                	AppResource.exitApp();
                }
            })            
            .create();
    	mDialog.setCancelable(false);
    	mDialog.show();
    }
      
    /**
     * The launch flag is true only while the events run. A new install fires firstUse then launch;
     * an updated one fires afterUpdate then launch.
     */
    private void launchApp(){    	    	
    	AppResource appResource = AppResource.getInstance();
    	appResource.setLaunch(true);    	    	
    	ConnectionChangeReceiver.setConnectivityType(this);
    	AppResource.AppLaunchType launchType = appResource.getLaunchType();    	
    	if (launchType == AppResource.AppLaunchType.AppLaunchTypeNew)	{
    		handleEvent( "firstUse" );	
    	}	
    	else if (launchType == AppResource.AppLaunchType.AppLaunchTypeUpdated)	{
    		handleEvent( "afterUpdate" );
    	}
    	handleEvent( "launch" );    		
    	appResource.setLaunch(false);	
    }

	private boolean handleEvent( String eventName ) {
		AppResource appResource = AppResource.getInstance();
		// Returns false without dispatching when no app is loaded.
		return appResource.getApp() != null && appResource.getApp().handleEvent(this, eventName);		
	}
	
	/**
	 * Reads up to 10 bytes of the asset as a MM-dd-yyyy date and returns its age in whole days.
	 * Integer division by 86,400,000 ms drops partial days, so 45 hours gives 1. Any failure is
	 * logged and yields -1.
	 */
	private long getAdhocDiffInDays() {				
		long adHocDiffInDays = -1;
		try {
			InputStream is = getResources().getAssets().open("adhocApp.txt");
			byte[] b = new byte[10];
			is.read(b);
			String adhocDate = new String(b);

			if (adhocDate == null || adhocDate.length() == 0)
				return adHocDiffInDays;
			
			String[] dateFormat = {"MM-dd-yyyy"};
			Date date = DateUtils.parseDate(adhocDate, dateFormat);
			
			adHocDiffInDays = (System.currentTimeMillis() - date.getTime())/(1000 * 60 * 60 * 24);
		} catch (Exception ex) {
			LogMgr.error(SplashScreen.class.getSimpleName(), ex);
		}
						
		return adHocDiffInDays;
	}
	
    /**
     * Implementation of the Rhythm Ad listener methods
     */
    protected AdManager.AdStatusListener adListener = new AdManager.AdStatusListener() {
		// Starts the 5-second display window used by FINISHED and ends the ad wait so the launch
		// can be scheduled.
		public void onAdReady(AdView arg0) {
			mStartTime = System.currentTimeMillis();
			mDelayLaunch = false;
			if (LogMgr.isLoggable(Log.DEBUG))
				LogMgr.debug(CLASS_TAG, "Rhythm onAdReady");
			AdView mAdView = (AdView) findViewById(R.id.adview_rhythm_splash);
            mAdView.setVisibility(View.VISIBLE);
		}

		public void onAdReceived(AdView view) {
		}

		public void onAdClick(AdView view) {			
		}

		public void onLoadError(AdView view, int message) {
			if (LogMgr.isLoggable(Log.DEBUG)) 
				LogMgr.debug(CLASS_TAG, "Rhythm onLoadError");	
			// A load error ends the wait, so FINISHED schedules the launch at once.
			mDelayLaunch = false;
		}

		public void onNoAdAvailable(AdView view) {
			if (LogMgr.isLoggable(Log.DEBUG)) 
				LogMgr.debug(CLASS_TAG, "Rhythm onNoAdAvailable");
			// Same as a load error: no ad ends the wait.
			mDelayLaunch = false;
		}
	};
	
    /**
     * Method for setting up an AdView for Rhythm 
     */
    private void setUpRhythmAd(String appID) {
    	// Without an id, mDelayLaunch stays false, so the launch is not held for an ad.
    	if ( TextUtils.isEmpty(appID) ) {
    		Toast.makeText(this, "Rhythm App Id Missing", Toast.LENGTH_LONG).show();
    	}
    	else {
    		// Set before the request so FINISHED keeps waiting until a listener outcome clears it.
    		mDelayLaunch = true;
			//Set the app id to the static AdManager
			AdManager.setAppId(appID);
			
			//Set up an instance of your AdView
			AdView mAdView = (AdView) findViewById(R.id.adview_rhythm_splash);
			
			//If the build is an AdHoc build, set test mode on the ad view to true to display ads
			if (AppResource.getInstance().isAdHocBuild())
				mAdView.setTestMode(true);
			
			// Set the ad listener
			mAdView.setAdStatusListener(adListener);
			
			//Set the type of ad unit to be formatted in the AdView
			mAdView.setAdType(4);
			
			//call the AdView's refreshAd method to start the process of there downloading the ad and displaying it once it has downloaded
			mAdView.refreshAd();
    	}
	}	

}
