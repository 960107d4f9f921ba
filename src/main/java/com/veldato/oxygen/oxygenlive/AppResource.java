/*
 * Application subclass that holds the process-wide state: the singleton set in onCreate, the
 * parsed App model, an activity history stack kept in step with per-table query-state stacks,
 * shared timers and file-path helpers. A splash screen calls startApp with its Handler. startApp
 * parses the app XML, works out whether this is a new, updated or normal launch by comparing a
 * version marker file with the package versionName, opens existing local databases, and then
 * starts a chain of stages: required downloads, required updates, SQL updates, then a
 * failed-update check. Each busy stage is polled every 100 ms on its own timer until its manager
 * goes idle, and the chain ends in launchApp or in an alert code sent to the splash Handler.
 * Data-source lookups resolve a DataSourcePath first by ID and then by name.
 */
package com.veldato.oxygen.oxygenlive;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.commonsware.cwac.cache.CacheBase;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.veldato.oxygen.oxygenlive.datasource.DataSource;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataSource;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.remote.RemoteQueryMgr;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.managers.SqlUpdateMgr;
import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.managers.UpdateMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.other.App;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.ESView;
import com.veldato.oxygen.oxygenlive.models.other.Nav;
import com.veldato.oxygen.oxygenlive.models.other.scripts.Script;
import com.veldato.oxygen.oxygenlive.models.other.scripts.SwitchViewScript;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParser;
import com.veldato.oxygen.oxygenlive.services.AudioPlayService;
import com.veldato.oxygen.oxygenlive.util.ConnectionChangeReceiver;
import com.veldato.oxygen.oxygenlive.util.Constants;
import com.veldato.oxygen.oxygenlive.util.SDCardBroadcastReceiver;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.util.WebServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.cookie.DateUtils;

public class AppResource extends Application {

	/**
	 * Filled in onCreate from Secure.ANDROID_ID, falling back to "simulator" when that is null,
	 * and copied into the dictionary under "_deviceIdentifier".
	 */
	public static String DEVICE_ID;
	
	public static final String SOUND_TRACK = "track";
	/**
	 * Returned by getTempDirSDCard; clearTmpDir empties it on every startApp.
	 */
	public static final String SD_CARD_TMP_PATH = "/sdcard/.elrevio_tmp/com.veldato.oxygen.oxygenlive";
	/**
	 * When an asset with this name sits at the asset root, isAdHocBuild is true: startApp then
	 * starts the WebServer, and startAppCloseTimerTask schedules its stop.
	 */
	public static final String ADHOC_FILE = "adhocApp.txt";

	/**
	 * Chosen in startApp from the version marker; getLaunchType reports New or Updated once and
	 * then falls back to Normal.
	 */
	public enum AppLaunchType {
		AppLaunchTypeNew,	
		AppLaunchTypeUpdated,
		AppLaunchTypeNormal
	}
	
	/**
	 * onCreate sets NOT_STARTED and launchApp sets FINISHED.
	 */
	public enum LaunchStatus {
		NOT_STARTED,
		RUNNING,
		FINISHED
	}
	
	public static final int LOW_MEMORY = 1242342;
	/**
	 * Static single instances, so every call of enableBroadcastReceivers registers the same
	 * receiver objects.
	 */
	private static BroadcastReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();
	private static BroadcastReceiver mSDCardReceiver = new SDCardBroadcastReceiver();
	
	private static final String CLASS_TAG = AppResource.class.getSimpleName();
	/**
	 * Assigned first thing in onCreate; getInstance and checkInstance throw IllegalStateException
	 * while it is still null.
	 */
	private static AppResource instance = null;
	private static boolean mHasPhysicalKeyboard;
	
	/**
	 * Built lazily by getCache, so the cache directory is only touched on first use.
	 */
	private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> mImageCache;
	private App app = null;
	private ThumbnailBus mBus = new ThumbnailBus();
	/**
	 * Found once in launchApp from the navigation's first setting. It stays null when no
	 * "view_change" switch script exists.
	 */
	private String homePageViewId;
	private boolean mIsLaunch = false;
	private boolean mSupportsAccelerometer = true;
	private boolean mIsMapBlockInHistory;
	private boolean mIsSDCardMounted = false;
	private boolean mIsOutOfSpace;
	public LaunchStatus mLaunchStatus;
	/**
	 * Valid from startApp until launchApp sets it to null. All progress and alert codes during
	 * startup are sent through it.
	 */
	private Handler mSplashScreenHandler;
	private AppLaunchType mLaunchType;

	private ArrayList<Script> mPostSwitchViewScripts;
	/**
	 * Created in onCreate and shared by the app-close, web-server-close and view timer tasks.
	 * startViewTimer schedules on it without a null check.
	 */
	private Timer mTimer = null;
	private TimerTask mAppCloseTimerTask = null;
	private TimerTask mViewTimerTask = null;
	private TimerTask mWebServerCloseTimerTask = null;
	/**
	 * Separate from mTimer: a fresh Timer for each update stage, cancelled and nulled by that
	 * stage's fired method.
	 */
	private Timer mUpdateTimer;
	private AppViewControllerActivity mCurrentAppViewControllerActivity = null;
	/**
	 * Navigation history. Each non-Settings activity pushed here has a matching saved query state
	 * on every QueryMgr, and pops undo both together.
	 */
	private final Stack<Activity> mActivityStack = new Stack<Activity>(); 
	private boolean mIsFromBackButton;
	/**
	 * Zero means the display density has not been read yet; getScale fills it on first use.
	 */
	private float scale;

	public static AppResource getInstance() {
		checkInstance();
		return instance;
	}
	
	/**
	 * Recreates the bus if it was ever nulled, so callers never get null.
	 */
	public ThumbnailBus getBus() {
	    if (mBus==null) mBus=new ThumbnailBus();
	    return(mBus);
	}
	
	// Cached images older than ten minutes are ejected
	private final CacheBase.DiskCachePolicy policy =
	        new CacheBase.DiskCachePolicy() {
	            public boolean eject(File entry) {
	                return(System.currentTimeMillis() - entry.lastModified() > 600000L);
	            }
	        };
	        
    /**
     * Created on first call in the app's cache directory, with the ten-minute eject policy and the
     * shared bus, and then reused.
     */
    public SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
	    if (mImageCache==null) {
	        mImageCache=new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(getCacheDir(),
	                                              policy, 101,
	                                              getBus());
	    }

	    return(mImageCache);
	  }
	
	/**
	 * Only the first call builds the App. Later calls ignore attributesMap and return the same
	 * object until resetApp clears it.
	 */
	public App getApp(HashMap<String, String> attributesMap) {
		if(app == null) {
			checkInstance();
			app = new App(attributesMap);
		}
		return app;
	}
	
	public App getApp() {
		return app;
	}
	
	private static void checkInstance() {
		if (instance == null)
			throw new IllegalStateException("Application not created yet!!");
	}
	
	public boolean hasHistory() {
		return mActivityStack.size() > 0;
	}
	
	/**
	 * Finishes every stacked activity from the top down. It then clears the query-state stack of
	 * each QueryMgr of every data source, so history and saved query states are empty together.
	 * The map flag is reset as well.
	 */
	public void clearHistory() {
		setIsMapBlockInHistory(false);
		while (!mActivityStack.empty()) {
			Activity activity = mActivityStack.pop();
			activity.finish();
			
		}
		App app = getApp();
		if (app!=null) {
			for (DataSource dataSource : app.getDataSources().values()) {
				for (String primaryTableName : dataSource.getPrimaryTableNames()) {
					QueryMgr queryMgr = dataSource.getQueryMgrWithPrimaryTableName(primaryTableName);
					queryMgr.clearQueryStateStack();
				}
			}
		}
	}
	
	/**
	 * Pushing query state for every table here and popping it in decrementHistoryStackCounter
	 * keeps the two stacks balanced. Settings is skipped on both sides. An App must already exist,
	 * because pushQueryMgrState reads its data sources.
	 */
	public void incrementHistoryStackCounter(Activity activity) {
		mActivityStack.push(activity);
		boolean isSettings = activity.getClass().equals(Settings.class);
		if (!isSettings) {
			pushQueryMgrState();
		}
	}
	
	/**
	 * Popping only when the stack is non-empty, with the same Settings test as the push, keeps
	 * each pop paired with its earlier push.
	 */
	public void decrementHistoryStackCounter() {
		if (!mActivityStack.empty()) {
			Activity activity = mActivityStack.pop();
			boolean isSettings = activity.getClass().equals(Settings.class);
			if (!isSettings) {
				popQueryMgrState();
			}
		} 
		// The map flag is dropped only when no history is left and the current controller does not
		// itself contain a map. This reads the current controller, which must have been set.
		if (mActivityStack.empty() && !mCurrentAppViewControllerActivity.getContainsMap()) {
			setIsMapBlockInHistory(false);
		}
	}
	
	public void resetApp() {
		app = null;
	}
	
	public boolean hasPhysicalKeyboard() {
		return mHasPhysicalKeyboard;
	}
	
	public String getAppID() {
		return getApp().getAppID();
	}
	
	public String getAppVersion() {
		return getApp().getVersion();
	}
	
	public String getAppBuild() {
		return getApp().getBuild();
	}
	
	public ESView getViewWithId(String viewId) {
		return getApp().getViewByViewID(viewId);
	}
	
	public Block getBlockWithID(String blockID) {
		return getApp().getBlockByBlockID(blockID);
	}
	
	/**
	 * Linear scan in block-list order with a case-sensitive equals. It returns the first block
	 * whose name matches, or null when none does.
	 */
	public Block getBlockWithName(String name) {
		for (Block block : getApp().getBlocksByIdList())
		{
			if (block.getName().equals(name)) {
				return block;
			}
		}
		return null;
	}
	
	public boolean isLaunch() {
		return mIsLaunch;
	}

	public String getHomePageViewId() {
		return homePageViewId;
	}
	
	/**
	 * Rounds half up for non-negative input. For example, density 1.5 and i = 25 gives 25 * 1.5 +
	 * 0.5 = 38.0, so 38. At density 1.0, i is returned unchanged.
	 */
	public int getScaledDimension(int i) {
		if (scale == 0f) {
			getScale();
		}
		if (scale != 1f) {
			return (int)((float) i * getScale() + 0.5f);
		}
		return i;
	}
	
	public float getScale() {
		if (scale == 0f) {
			// Density is read from the display metrics once and then cached. The zero test works
			// as a sentinel because a real density is never zero.
			scale = getInstance().getResources().getDisplayMetrics().density;
		}
        return scale;
	}
	
	public boolean getSupportsAccelerometer() {
		return mSupportsAccelerometer;
	}
	
	public void setSupportAccelerometer(boolean supportsAccelerometer) {
		mSupportsAccelerometer = supportsAccelerometer;
	}
	
	/**
	 * Setting the flag always finishes all stacked activities and clears the query states through
	 * clearHistory.
	 */
	public void setLaunch(boolean isLaunch) {
		AppResource.getInstance().mIsLaunch = isLaunch;
		clearHistory();
	}
	
	public void addPostSwitchViewScript(Script script) {
		if (mPostSwitchViewScripts==null) {
			mPostSwitchViewScripts = new ArrayList<Script>();
		}
		mPostSwitchViewScripts.add(script);
	}
	
	public ArrayList<Script> getPostSwitchViewScripts() {
		return mPostSwitchViewScripts;
	}
	
	public String getDocumentsDir() {
		return "/data/data/com.veldato.oxygen.oxygenlive/";
	}
	
	/**
	 * Asks the ActivityManager to restart this package and then ends the process with
	 * System.exit(0). The two-hour app-close task calls this.
	 */
	public static void exitApp() {
		ActivityManager actvityManager=(ActivityManager)getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		actvityManager.restartPackage("com.veldato.oxygen.oxygenlive");
		System.exit(0);
	}
	
	/**
	 * One receiver hears both mount and eject. Each call registers again.
	 */
	public static void enableBroadcastReceivers() {
		AppResource appResource = AppResource.getInstance();
		appResource.registerReceiver(mConnectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Media broadcasts carry the volume as a file: URI, so the filter must name that scheme.
		IntentFilter sdCardFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		sdCardFilter.addDataScheme("file");
		appResource.registerReceiver(mSDCardReceiver, sdCardFilter);
	}

	public static String getDocumentsAppDir() {
		return "/data/data/com.veldato.oxygen.oxygenlive/databases/app/";
	}
	
	/**
	 * All the path helpers below build fixed locations under the app's private data directory by
	 * string concatenation. Only the file name varies.
	 */
	public static String getDefaultDatabasePathForFile(String filename) {
		return "/data/data/com.veldato.oxygen.oxygenlive/databases/" + filename;
	}

	public static String getTempDir() {
		return "/data/data/com.veldato.oxygen.oxygenlive/tmp/";
	}

	public static String getTempDirSDCard() {
		return SD_CARD_TMP_PATH;
	}

	public static String getTempPathForFile(String filename) {
		return getTempDir() + filename;
	}
	
	public static String getDocumentsPathForFile(String filename) {
		return "/data/data/com.veldato.oxygen.oxygenlive/" + filename;
	}
	
	public static String getDocumentsPathForVersion(String filename) {
		return "/data/data/com.veldato.oxygen.oxygenlive/Version/" + filename;
	}

	public static String getDocumentsAppPathForFile(String filename) {
		return getDocumentsAppDir() + filename ;
	}

	/**
	 * Returns the data source's name when the path's database value matches a data source ID, and
	 * otherwise the raw value. For example, "ds1" mapped to a source named "Products" gives
	 * "Products", and an unknown "Orders" stays "Orders".
	 */
	public static String getDatabaseNameForDataSourcePath(DataSourcePath dataSourcePath)
	{
		String dbName = dataSourcePath.getDatabase();
		DataSource dataSource = getInstance().getApp().getDataSourceByDataSourceID(dbName);
		if (dataSource == null) {
			return dataSourcePath.getDatabase();
		}
		return dataSource.getName();
	}

	/**
	 * Resolves the data source by ID or by name, then picks the query manager registered for the
	 * path's table. It returns null when no data source resolves.
	 */
	public static QueryMgr getQueryMgrWithDataSourcePath(DataSourcePath dataSourcePath)
	{
		DataSource dataSource = getDataSourceWithDataSourcePath(dataSourcePath);
		if (dataSource == null) {
			return null;
		}
		return dataSource.getQueryMgrWithPrimaryTableName(dataSourcePath.getTable());
	}
	
	/**
	 * Exact class comparison rather than instanceof, so anything but a LocalQueryMgr instance
	 * itself, or an unresolved path, yields null.
	 */
	public static LocalQueryMgr getLocalQueryMgrWithDataSourcePath(DataSourcePath dataSourcePath)
	{
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(dataSourcePath);
		
		if (queryMgr != null && queryMgr.getClass().equals(LocalQueryMgr.class)) {
				queryMgr = (LocalQueryMgr)queryMgr;
		} else {
			queryMgr = null;
		}
		
		return (LocalQueryMgr)queryMgr;
	}
	
	/**
	 * Same exact-class test as the local variant: null unless the resolved manager's class is
	 * RemoteQueryMgr.
	 */
	public static RemoteQueryMgr getRemoteQueryMgrWithDataSourcePath(DataSourcePath dataSourcePath)
	{
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(dataSourcePath);
		
		if (queryMgr != null && queryMgr.getClass().equals(RemoteQueryMgr.class)) {
				queryMgr = (RemoteQueryMgr)queryMgr;
		} else {
			queryMgr = null;
		}
		
		return (RemoteQueryMgr)queryMgr;
	}

	/**
	 * Returns an empty list while no App has been parsed. Only data sources whose class is exactly
	 * LocalDataSource are collected.
	 */
	public static ArrayList<LocalDataSource> getLocalDataSources() {		
		ArrayList<LocalDataSource> localDataSources = new ArrayList<LocalDataSource>();
		if (getInstance().getApp() == null)
			return localDataSources;
		for (DataSource dataSource : getInstance().getApp().getDataSources().values()) {
			if (dataSource.getClass().equals(LocalDataSource.class)) {
				localDataSources.add((LocalDataSource) dataSource);
			}
		}
		return localDataSources;
	}
	
	public static DataSource getDataSourceByID(String dsID)
	{
		return getInstance().getApp().getDataSourceByDataSourceID(dsID);		
	}
	
	public static LocalDataSource getLocalDataSourceByID(String dsID)
	{
		DataSource dataSource = getInstance().getApp().getDataSourceByDataSourceID(dsID);
		if (dataSource != null && dataSource.getClass().equals(LocalDataSource.class)) {
			dataSource = (LocalDataSource)dataSource;
		} else {
			dataSource = null;
		}
		
		return (LocalDataSource)dataSource;		
	}
	
	/**
	 * A null database value logs a warning that names the table and returns null. Otherwise an ID
	 * lookup comes first. For example, "products" with no such ID still finds a source named
	 * "Products" through the name fallback.
	 */
	public static DataSource getDataSourceWithDataSourcePath(DataSourcePath dataSourcePath)
	{
		String dsID = dataSourcePath.getDatabase();
		DataSource dataSource = null;
		if (dsID == null) {
			LogMgr.warn(CLASS_TAG, "Database does not exist: " + dataSourcePath.getTable());
			return null;
		} else {
			dataSource = AppResource.getDataSourceByID(dsID);
			if (dataSource == null) {
				// Fall back to a case-insensitive match on the data source name
				Collection<DataSource> dataSources = getInstance().getApp().getDataSources().values();
				for (DataSource ds : dataSources) {
					if (ds.getName().equalsIgnoreCase(dsID)) {
						dataSource = ds;
						break;
					}
				}
			}
		}
	
		return dataSource;
	}
	
	/**
	 * The "play_sounds" preference defaults to true, so sound plays unless the user turned it off.
	 * The track travels to AudioPlayService under the SOUND_TRACK extra.
	 */
	public void playAudio(String track) {
		SharedPreferences mSwitchPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (mSwitchPrefs.getBoolean("play_sounds", true)) {
			Intent mAudioPlayerIntent = new Intent("com.veldato.oxygen.oxygenlive.services.AUDIO_PLAY_SERVICE").setClass(this, AudioPlayService.class);
			mAudioPlayerIntent.putExtra(SOUND_TRACK, track);
			startService(mAudioPlayerIntent);
		}
	}
	
	/**
	 * Runs on mTimer's thread. It hands the "timerExpiration" view event to the current
	 * controller's Handler instead of acting directly.
	 */
	public void viewTimerFired() {
		handleViewEventUsingHandler("timerExpiration");
	}

	/**
	 * Deletes only the direct children of both temp directories. listFiles returns null for a
	 * missing or unreadable directory, which is skipped, and non-empty subdirectories remain
	 * because File.delete fails on them.
	 */
	public void clearTmpDir() {
		File[] files = new File(getTempDir()).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		files = new File(getTempDirSDCard()).listFiles();
		if (files != null) {			
			for (File file : files) {
				file.delete();
			}			
		}
	}

	/**
	 * Cancelling first means repeated calls leave only one pending close task. New TimerTask
	 * objects are created each time because a cancelled task cannot be scheduled again.
	 */
	public void startAppCloseTimerTask() {
		cancelAppCloseTimerTask();
		
		if(mTimer == null) {
			mTimer = new Timer();
		}
		mAppCloseTimerTask = new TimerTask() {
			@Override
			public void run() {
				AppResource.exitApp();
			}
		};
		mTimer.schedule(mAppCloseTimerTask, 7200000);		//This is two hours
		
		if (isAdHocBuild()) {
			mWebServerCloseTimerTask = new TimerTask() {
				@Override
				public void run() {
					WebServer.getInstance().stop();
				}
				};
			mTimer.schedule(mWebServerCloseTimerTask, 600000);//This is ten minutes
		}
	}
	
	public void cancelAppCloseTimerTask() {
		if(mAppCloseTimerTask != null) {
			mAppCloseTimerTask.cancel();
		}
		if (mWebServerCloseTimerTask != null) {
			mWebServerCloseTimerTask.cancel();
		}
	}
	
	/**
	 * The interval is in seconds. For example, 2.5 becomes 2500 ms, and 0.0015 becomes 1.5 ms,
	 * which longValue truncates to 1. Any earlier view task is cancelled first, so only one can be
	 * pending.
	 */
	public void startViewTimer(BigDecimal viewTimerInterval) {
		cancelViewTimer();
		
		mViewTimerTask = new TimerTask() {
			@Override
			public void run() {
				viewTimerFired();
			}
		};
		mTimer.schedule(mViewTimerTask, viewTimerInterval.multiply(new BigDecimal(1000)).longValue());
	}
	
	public void cancelViewTimer() {
		if(mViewTimerTask != null) {
			mViewTimerTask.cancel();
		}
	}
	
	public AppViewControllerActivity getCurrentAppViewControllerActivity() {
		return mCurrentAppViewControllerActivity;
	}

	public void setCurrentAppViewControllerActivity(
			AppViewControllerActivity currentAppViewControllerActivity) {
		this.mCurrentAppViewControllerActivity = currentAppViewControllerActivity;
	}
	
	/**
	 * App and view events differ only in the message code passed on.
	 */
	public void handleAppEventUsingHandler(String eventName){
		handleEventUsingHandler(eventName, 9098801);
	}
	
	public void handleViewEventUsingHandler(String eventName){
		handleEventUsingHandler(eventName, 9098800);
	}
	
	/**
	 * The event name is stored under the code's decimal string, so code 9098800 uses the key
	 * "9098800". Events are silently dropped when no controller is current.
	 */
	private void handleEventUsingHandler(String eventName, int msgType) {
		if (mCurrentAppViewControllerActivity != null) {
			Bundle bundle = new Bundle();
			bundle.putString(String.valueOf(msgType), eventName);
			Message msg = new Message();
			msg.what = msgType;
			msg.setData(bundle);
			mCurrentAppViewControllerActivity.sendHandleMsg(msg);
		}
	}
	
	/**
	 * instance must be set before anything else, because every later step and helper goes through
	 * getInstance. mTimer is created here so that timer tasks have a Timer to schedule on.
	 */
	@Override
	public void onCreate() 
	{
		instance = this;
		mIsLaunch = true;
		mLaunchStatus = LaunchStatus.NOT_STARTED;
		mTimer = new Timer();
		
		DEVICE_ID = Secure.getString(instance.getContentResolver(), Secure.ANDROID_ID);
		if (DEVICE_ID == null) {
			DEVICE_ID = "simulator";
		}
		// The mount flag starts from Util.hasStorage(true) and later changes only through
		// setIsSDCardMounted.
		if (Util.hasStorage(true)) {
			mIsSDCardMounted = true;
		}
		
		DictMgr dictMgr = DictMgr.getInstance();
		dictMgr.setDictValue("_deviceIdentifier", DEVICE_ID);
		dictMgr.setDictValue("_os", "android");
	}
	
	/**
	 * Only logs and reports the warning. The cache and other state are left untouched.
	 */
	@Override
    public void onLowMemory() 
    {
        if(LogMgr.isLoggable(Log.INFO)) {
            LogMgr.info(CLASS_TAG, "low memory warning");
        }
        TrackingMgr.getInstance().logMemoryWarning();
        super.onLowMemory();
    }
	
	@Override
	public void onTerminate() {
	    TrackingMgr.getInstance().logTerminate();
	    super.onTerminate();
	}
	
	public int getWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	/**
	 * When the current controller shows a status bar, 25 scaled pixels are subtracted. For
	 * example, at density 2.0 a 800-pixel display height becomes 800 - 50 = 750.
	 */
	public int getHeight() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		if (mCurrentAppViewControllerActivity != null && mCurrentAppViewControllerActivity.showsStatusBar()) {
			height = height - getScaledDimension(25);
		}
		return height;
	}
	
	public void setIsFromBackButton(boolean isFromBackButton) {
		mIsFromBackButton = isFromBackButton;
	}
	
	public boolean isFromBackButton() {
		return mIsFromBackButton;
	}
	
	/**
	 * The order matters: parse, report to the splash screen, clear temp files, classify the
	 * launch, migrate or install optional updates, open databases, and only then start the update
	 * chain. The chain finishes asynchronously on update timers, so this method returns before
	 * launchApp runs.
	 */
	public void startApp(Handler splashScreenHandler) throws IOException {
		mSplashScreenHandler = splashScreenHandler;
		if(LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "startup at " + DateUtils.formatDate(Calendar.getInstance().getTime(), Constants.METADATA_DATE_FORMATS[0]));
		}

		AppParser.parseXML(AppResource.getInstance());

		// app is non-null here only if parsing created it. Without an App, no update-notice or
		// launch-id messages are sent.
		if (app != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("updateNoticePosition", app.getUpdateNoticePos());
			Message msg = new Message();
			msg.what = 51;
			msg.setData(bundle);
			splashScreenHandler.sendMessage(msg);
								
			if (!TextUtils.isEmpty(app.getRhythmLaunchId())) {
				bundle = new Bundle();
				bundle.putString("appId", app.getRhythmLaunchId());
				msg = new Message();
				msg.what = 50;
				msg.setData(bundle);
				splashScreenHandler.sendMessage(msg);
			}
		}
		
		//By getting a list of files in the temp dir, and delete them if there are any.
		clearTmpDir();

		// The Version directory holds a single marker file named after the installed versionName.
		// If the directory is absent, the launch counts as new.
		File file = new File(AppResource.getDocumentsPathForVersion(""));
		if (!file.exists()) {
			//New App Installation
			mLaunchType = AppLaunchType.AppLaunchTypeNew;
		}
		else {
			// For example, a stored marker "1.2" with a package versionName of "1.3" counts as an
			// update. If they match, the launch is normal.
			if (!getOldVersionFileName().equals(getNewVersionFileName())) {
				//AppUpdated
				 mLaunchType = AppLaunchType.AppLaunchTypeUpdated;
			}
			else {
				//App Normal Launch
				 mLaunchType = AppLaunchType.AppLaunchTypeNormal;
			}
		}
		
		// New and updated launches show a busy view, run the update manager's version step, then
		// rewrite the marker so the next start counts as normal.
		if (mLaunchType != AppLaunchType.AppLaunchTypeNormal) {
			createAndShowBusyView("Initializing...", null);
			UpdateMgr.getInstance().updateVersion();
			updateVersion();
		}
		else {
			UpdateMgr.getInstance().installOptionalUpdates();
		}

		// loadApp only logs problems. Startup continues even when the App is missing or invalid.
		loadApp();
		ArrayList<LocalDataSource> localDataSources = AppResource.getLocalDataSources();

		// Only databases whose file already exists are opened here. The others are left for the
		// download stages.
		for (LocalDataSource datasource : localDataSources) {
			if((new File(datasource.getDatabasePath())).exists()) {
				datasource.openDatabase();
			}
		}
		// Entry to the chain: required downloads, then required updates, then SQL updates, then
		// the failed-update check.
		checkForRequiredDownloads();
		if (isAdHocBuild()){
			WebServer webServer = WebServer.getInstance();
			webServer.start();
		}
	}
	
	/**
	 * Four independent checks, each only logged: no App, an xv attribute that differs from the
	 * app_xml_version string resource, a parse error with its line, and no "launch" event handled
	 * by a SwitchViewScript.
	 */
	public void loadApp() {
		if(getApp() == null)
		{
			LogMgr.error(CLASS_TAG, "The application could not be created.");
		}
		if(getApp() != null && !getApp().getXv().equals(getString(R.string.app_xml_version)))
		{
			LogMgr.error(CLASS_TAG, "The application version is invalid. " + getApp().getXv());
		}
		if(AppParser.hadParseError())
		{
			LogMgr.error(CLASS_TAG, "The application format is invalid. " + AppParser.getErrorLineNumber());
		}		
		if(getApp() != null && !getApp().handlesEvent("launch",SwitchViewScript.class))
		{
			LogMgr.error(CLASS_TAG, "The application has no initial view.");
		}
	}
	
	/**
	 * If SQL updates are queued, it shows progress, starts the first one and polls for completion
	 * through sqlUpdateTimerFired. Otherwise it goes straight to the failed-update check.
	 */
	public void checkForSqlUpdates() {
		if(SqlUpdateMgr.getInstance().queueUpdates()){
			createAndShowBusyView("Downloading updates...", null);
			SqlUpdateMgr.getInstance().startNextUpdate();
			createUpdateTimer(new TimerTask() {  
				@Override
				public void run() {
					sqlUpdateTimerFired();
				}
			});
		}
		else{
			checkForFailedUpdates();
		}
	}
	
	/**
	 * -11 marks "no problem found". The first data source with a problem decides the code. Within
	 * one source, out-of-space in either status wins (82), then a failed file update (8), then a
	 * failed SQL update (7). For example, source A with only a SQL failure gives 7 and stops the
	 * scan. With no problems, the app launches.
	 */
	public void checkForFailedUpdates() {
		int alertCode = -11;
		for (LocalDataSource dataSource : AppResource.getLocalDataSources()) {
			LocalDataSource.DataSourceUpdateStatus fileStatus = dataSource.getUpdateStatus();
			LocalDataSource.DataSourceUpdateStatus sqlStatus = dataSource.getSqlUpdateStatus();
			
			if (sqlStatus == LocalDataSource.DataSourceUpdateStatus.OUTOFSPACE 
					|| fileStatus == LocalDataSource.DataSourceUpdateStatus.OUTOFSPACE) {
				alertCode = 82;
				break;
			} else if (fileStatus == LocalDataSource.DataSourceUpdateStatus.FAILED){
				alertCode = 8;
				break;
			} else if (sqlStatus == LocalDataSource.DataSourceUpdateStatus.FAILED) {
				alertCode = 7;
				break;
			}
		}
		
		if(alertCode != -11) {
			mSplashScreenHandler.sendEmptyMessage(alertCode);
		} else {
			launchApp();
		}
	}
	
	/**
	 * The message keeps the default what of 0 and carries title and msg in its bundle. A null msg
	 * falls back to the progress_dialog_msg string resource.
	 */
	public void createAndShowBusyView(String title, String msg) {
		if(msg == null) {
			msg = getString(R.string.progress_dialog_msg);
		}
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("msg", msg);
		Message message = new Message();
		message.setData(bundle);
		mSplashScreenHandler.sendMessage(message);
	}

	/**
	 * One-shot read: the first call after a new or updated launch returns that type, and later
	 * calls return Normal.
	 */
	public AppLaunchType getLaunchType() {
		AppLaunchType tmpLaunchType = mLaunchType;
		if (mLaunchType == AppLaunchType.AppLaunchTypeNew || mLaunchType == AppLaunchType.AppLaunchTypeUpdated) {
			mLaunchType = AppLaunchType.AppLaunchTypeNormal;
		}
		return tmpLaunchType;
	}

	public boolean isMapBlockInHistory() {
		return mIsMapBlockInHistory;
	}

	public void setIsMapBlockInHistory(boolean mIsMapBlockInHistory) {
		this.mIsMapBlockInHistory = mIsMapBlockInHistory;
	}

	public void setIsOutOfSpace(boolean isOutOfSpace) {
		mIsOutOfSpace = isOutOfSpace;
	}

	/**
	 * Code 81 restarts the update manager and resumes polling the required downloads. Codes 7 and
	 * 8 launch the app despite the failure. Any other code does nothing here.
	 */
	public void alertViewDelegate(int alertCode) {		
		if (alertCode == 81) {
			UpdateMgr.getInstance().startNextUpdate();
			createUpdateTimer(new TimerTask() {  
				@Override
				public void run() {
					requiredDownloadTimerFired();
				}
			});
		} else if (alertCode == 7 || alertCode == 8) {
			launchApp();
		}
	}
	
	/**
	 * Scans the asset root listing for ADHOC_FILE. An IOException while listing is logged and
	 * treated as not ad hoc.
	 */
	public boolean isAdHocBuild() {
		boolean isAdHocBuid = false;
		try {
			String[] fileNames = this.getAssets().list("");
			if (fileNames != null && fileNames.length > 0) {
				for (int i = 0; i < fileNames.length; i++) {
					if (fileNames[i].equals(ADHOC_FILE)) {
						isAdHocBuid = true;
						break;
					}
				}
			}
		} catch (IOException e) {
			LogMgr.error(CLASS_TAG, "Adhoc asset list fail");
			return false;
		}
		return isAdHocBuid;
	}

	public boolean isSDCardMounted() {
		return mIsSDCardMounted;
	}

	public void setIsSDCardMounted(boolean isMounted) {
		mIsSDCardMounted = isMounted;
	}

	/**
	 * Returns an empty string when no controller is current.
	 */
	public String getCurrentViewReportingName() {
		return mCurrentAppViewControllerActivity != null ? mCurrentAppViewControllerActivity.getCurrentViewReportingName() : "";
	}

	/**
	 * First stage of the chain. While required downloads are queued it polls
	 * requiredDownloadTimerFired, and otherwise it moves to required updates.
	 */
	private void checkForRequiredDownloads() {
		if(UpdateMgr.getInstance().queueRequiredDownloads()){
			createAndShowBusyView("Downloading updates...", getString(R.string.progress_dialog_msg));
			UpdateMgr.getInstance().startNextUpdate();
			createUpdateTimer(new TimerTask() {  
				@Override
				public void run() {
					requiredDownloadTimerFired();
				}
			});
		}
		else {
			checkForRequiredUpdates();	
		}
	}

	/**
	 * Second stage. Queued required updates are polled by requiredUpdateTimerFired, and otherwise
	 * the chain goes to SQL updates.
	 */
	private void checkForRequiredUpdates() {
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "checking for required updates");
		}
		if(UpdateMgr.getInstance().queueRequiredUpdates()){
			createAndShowBusyView("Downloading updates...", null);
			UpdateMgr.getInstance().startNextUpdate();
			createUpdateTimer(new TimerTask() {  
				@Override
				public void run() {
					requiredUpdateTimerFired();
				}
			});
		}
		else {
			checkForSqlUpdates();
		}		
	}

	/**
	 * Creates the Version directory if missing (mkdir does not create parents), or else deletes
	 * the first listed entry. It then writes an empty file named after versionName. With the usual
	 * single marker, the directory then holds only the new one. Failures are only logged.
	 */
	private void updateVersion() {
		try {
			File dir = new File(AppResource.getDocumentsPathForVersion(""));
			if (!dir.exists()) {
				dir.mkdir();
			}
			else {
				File[] files = dir.listFiles();
				if (files.length > 0) {
					files[0].delete();
				}
			}
			File file = new File(AppResource.getDocumentsPathForVersion(getNewVersionFileName()));
			file.createNewFile();
		} catch (Exception e) {
			LogMgr.error(CLASS_TAG, e.toString());
		}
	}

	/**
	 * Falls back to "VERSION_FAILED" when the package info can't be read, so that string then acts
	 * as the marker name.
	 */
	private String getNewVersionFileName() {
		String version;
		try {
			AppResource appContext = AppResource.getInstance();
			PackageInfo pInfo;
			pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
			version ="VERSION_FAILED";
			LogMgr.error(CLASS_TAG, e.toString());
		}
		return version;
	}

	/**
	 * Returns the first entry of the Version directory, or an empty string when the directory is
	 * missing or empty.
	 */
	private String getOldVersionFileName() {
		File dir = new File(AppResource.getDocumentsPathForVersion(""));
		if (dir.exists()) {
			String[] fileNames = dir.list();
			if (fileNames.length > 0) {
				return fileNames[0];
			}
		}
		return "";
	}

	/**
	 * Starts polling at once and repeats every 100 ms on its own Timer thread, separate from
	 * mTimer. mUpdateTimer is set before the first poll, whose fired method cancels and drops it
	 * once the manager is idle.
	 */
	private void createUpdateTimer(TimerTask timerTask)
	{
		mUpdateTimer = new Timer();
		mUpdateTimer.scheduleAtFixedRate(timerTask, 0, 100);
	}

	/**
	 * Called every 100 ms and returns while the update manager is busy. Once it is idle, it stops
	 * this timer and installs what arrived. If downloads are still queued, it sends 82 when out of
	 * space, 83 without internet, or otherwise 81, which alertViewDelegate answers with a retry.
	 * If nothing is queued, it moves on to required updates.
	 */
	public void requiredDownloadTimerFired() {
		if(UpdateMgr.getInstance().isActive()) {
			return;
		}
		mUpdateTimer.cancel();
		mUpdateTimer.purge();
		mUpdateTimer = null;
		UpdateMgr.getInstance().installRequiredUpdates();
		
		if (UpdateMgr.getInstance().queueRequiredDownloads()) {
			if(mIsOutOfSpace) {
				mSplashScreenHandler.sendEmptyMessage(82);
			} else if(!Util.hasInternetConnection()) {
				mSplashScreenHandler.sendEmptyMessage(83);
			} else {
				mSplashScreenHandler.sendEmptyMessage(81);
			}
		} else {
			checkForRequiredUpdates();
		}
	}

	/**
	 * Same polling pattern: once the manager is idle it stops the timer, installs the updates and
	 * continues with the SQL stage.
	 */
	private void requiredUpdateTimerFired() {
		if(UpdateMgr.getInstance().isActive()) {
			return;
		}
		mUpdateTimer.cancel();
		mUpdateTimer.purge();
		mUpdateTimer = null;
		UpdateMgr.getInstance().installRequiredUpdates();
		checkForSqlUpdates();
	}
	
	/**
	 * Polls the SQL update manager. Once that manager is idle, the chain continues with the
	 * failed-update check, which either alerts or launches.
	 */
	private void sqlUpdateTimerFired() {
		if(SqlUpdateMgr.getInstance().isActive()) {
			return;
		}
		mUpdateTimer.cancel();
		mUpdateTimer.purge();
		mUpdateTimer = null;
		checkForFailedUpdates();
	}
	
	/**
	 * Saves state on every QueryMgr of every table of every data source, so a later pop restores
	 * all of them together.
	 */
	private void pushQueryMgrState()
	{
		App app = getApp();
		for (DataSource dataSource : app.getDataSources().values()) {
			for (String primaryTableName : dataSource.getPrimaryTableNames()) {
				QueryMgr queryMgr = dataSource.getQueryMgrWithPrimaryTableName(primaryTableName);
				queryMgr.pushQueryState();
			}
		}
	}
	
	private void popQueryMgrState()
	{
		App app = getApp();
		for (DataSource dataSource : app.getDataSources().values()) {
			for (String primaryTableName : dataSource.getPrimaryTableNames()) {
				QueryMgr queryMgr = dataSource.getQueryMgrWithPrimaryTableName(primaryTableName);
				queryMgr.popQueryState();
			}
		}
	}

	/**
	 * Final startup step, reached from checkForFailedUpdates or from alertViewDelegate. It
	 * registers receivers, loads preferences, publishes app identity values and finds the home
	 * view. It then marks the launch finished, sends code 9 to the splash screen, logs the launch
	 * and starts the optional-update timer.
	 */
	@SuppressWarnings("unchecked")
	private void launchApp() {
		enableBroadcastReceivers();
		DictMgr dictMgr = DictMgr.getInstance();
		dictMgr.loadPreferences();
		if (app != null) {
			dictMgr.setDictValue("_appIdentifier", getAppID());
			dictMgr.setDictValue("_appVersion", getAppVersion());
			dictMgr.setDictValue("_appBuild", getAppBuild());
		}
		
		// Any keyboard type other than KEYBOARD_NOKEYS counts as physical.
		mHasPhysicalKeyboard = getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	
		//Detect Home Page View
		if (homePageViewId == null && app != null) {
			// The home view comes from the first setting of the default navigation. The first
			// "switch" script whose action is "view_change" supplies its "view" attribute. The
			// null check keeps a value found on an earlier launch.
			Nav nav = app.getNav(null);
			if (nav != null) {
				ArrayList<Setting> settings = nav.getSettings();
				if (settings != null && settings.size() > 0) {
					ArrayList<Script> scripts = settings.get(0).getEventMap().get("switch");
					if (scripts != null) {
						for (Script script : scripts) {
							String action = script.getAttribute("action");
							if (action.equals("view_change")) {
								homePageViewId = script.getAttribute("view");
								break;
							}
						}
					}
				}
			}
		}
		
		getInstance().mLaunchStatus = LaunchStatus.FINISHED;
		mSplashScreenHandler.sendEmptyMessage(9);
		TrackingMgr trackingMgr = TrackingMgr.getInstance();
		trackingMgr.logLaunch();
		UpdateMgr.getInstance().startOptionalUpdateTimer();
		// Releases the splash screen's Handler once startup is done, so that handler is not kept
		// alive afterwards.
		mSplashScreenHandler = null;
	}
}
