/*
 * Shows one app view from the shared app model, building each view as a vertical stack of block
 * views from its top, middle and bottom segments, and stacks further views as layers in one root
 * FrameLayout. Each layer's controllers and layout are built once per view id and cached, then
 * hidden or shown by visibility. onResume picks the view id, builds the view, registers
 * orientation and shake listeners, resumes callback controllers and runs pending post-switch
 * scripts; onPause undoes the listeners and GPS, and onDestroy recycles registered images and
 * destroys controllers. The back key removes the top layer first, then asks the back block, then
 * falls back on history, the home page or an exit prompt. A Handler lets other code post relaunch,
 * memory-warning and event messages to this activity.
 */
package com.veldato.oxygen.oxygenlive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController;
import com.veldato.oxygen.oxygenlive.controllers.blocks.ESMapController;
import com.veldato.oxygen.oxygenlive.controllers.blocks.UnimplementedController;
import com.veldato.oxygen.oxygenlive.controllers.blocks.VerticalSizerController;
import com.veldato.oxygen.oxygenlive.managers.LocationMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ContainerBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.VerticalSizerBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.VideoBlock;
import com.veldato.oxygen.oxygenlive.models.other.App;
import com.veldato.oxygen.oxygenlive.models.other.ESView;
import com.veldato.oxygen.oxygenlive.models.other.Segment;
import com.veldato.oxygen.oxygenlive.models.other.scripts.Script;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.reporting.FlurryReportingMgr;
import com.veldato.oxygen.oxygenlive.util.AnimUtils;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.ScalingBackgroundBitmapDrawable;
import com.veldato.oxygen.oxygenlive.util.ShakeListener;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppViewControllerActivity extends Activity {
	
	/**
	 * Controllers for one view layer; mBlockControllers keeps them in creation order, which
	 * adjustVerticalSizer uses to find a block's neighbours.
	 */
	class AppViewLayer{
		/**
		 * Passed as the context for the beforeDraw events fired while controllers are created.
		 */
		AppViewControllerActivity activity = AppViewControllerActivity.this;
		ArrayList<BlockViewController> mBlockControllers;
		/**
		 * Each controller inside a container is stored twice, under the container id and under the
		 * combined container_block key, so replaceBlockInContainer can find both the current
		 * controller and any controller already built for a given block.
		 */
		HashMap<String, BlockViewController> mBlockControllersByContainerBlockId;
		/**
		 * Sizer controllers are kept out of mBlockControllers and are attached beside their parent
		 * block's view by setLayoutBySegment.
		 */
		HashMap<String, BlockViewController> mSizerControllersByParentBlockId;
		
		/**
		 * Container blocks are unwrapped to the block they hold, which is told its container id.
		 * Null and UnimplementedController results are dropped with no beforeDraw event. Non-sizer
		 * controllers are returned and also appended to mBlockControllers.
		 */
		public ArrayList<BlockViewController> createControllersForSegment(Segment seg){
			ArrayList<BlockViewController> controllers = new ArrayList<BlockViewController>();
			ArrayList<Block> blocks = seg.getBlocks();
			for (Block block : blocks) {
				ContainerBlock container = null;
				// Exact class match, so subclasses of ContainerBlock are not unwrapped.
				if (block.getClass().equals(ContainerBlock.class)){
					container = (ContainerBlock)block;
					String blockId = container.getContainedBlockId();
					// The contained id is expected to resolve to a block; the result is used
					// without a null check.
					block = AppResource.getInstance().getBlockWithID(blockId);
					block.setParentContainerBlockId(container.getBlockID());
				}
				BlockViewController tempController = BlockViewController.getControllerWithBlock(block);
				if (tempController != null  && !tempController.getClass().equals(UnimplementedController.class)){
					if (block.getClass().equals(VerticalSizerBlock.class)){
						String parentBlockId = ((VerticalSizerBlock)block).getParentBlockId();
						// A later sizer with the same parent block replaces an earlier one.
						mSizerControllersByParentBlockId.put(parentBlockId, tempController);
					}
					else{
						if (container != null){
							mBlockControllersByContainerBlockId.put(container.getBlockID(), tempController);
							// For container "12" holding block "40" the keys are "12" and "12_40".
							mBlockControllersByContainerBlockId.put(getCombinedContainerAndBlockId(container.getBlockID(), block.getBlockID()), tempController);
						}
						controllers.add(tempController);
					}
					
					// Fired after the controller exists but before setLayoutBySegment asks it for
					// its view.
					block.handleEvent(activity, "beforeDraw");
				}
			}
			// Called for top, middle and bottom in turn, so mBlockControllers ends up in that
			// order.
			mBlockControllers.addAll(controllers);
			return controllers;
		}
		
		public AppViewLayer() {
			mBlockControllers = new ArrayList<BlockViewController>();
			mBlockControllersByContainerBlockId = new HashMap<String, BlockViewController>();
			mSizerControllersByParentBlockId = new HashMap<String, BlockViewController>();
		}
		
		/**
		 * Key format shared by createControllersForSegment and replaceBlockInContainer; container
		 * "12" and block "40" give "12_40".
		 */
		protected String getCombinedContainerAndBlockId(String containerId, String blockId){
			return containerId + "_" + blockId;
		}
	}
	
	private static final String 		CLASS_TAG = AppViewControllerActivity.class.getSimpleName();
	/**
	 * Key for the exit prompt in mDialogMap.
	 */
	private static final int 			DIALOG_EXIT = 1000;
	/**
	 * Handler what-code that clears history and relaunches from SplashScreen.
	 */
	private static final int 			LAUNCH_INT = 9098809;
	/**
	 * Handler what-code for a view event; String.valueOf of the same number is also the bundle key
	 * for the event name.
	 */
	public static final int 			EVENT = 9098800;
	/**
	 * Handler what-code for an app event, using String.valueOf of this number as its bundle key.
	 */
	public static final int 			APP_EVENT = 9098801;
	private ESView 						esView;
	private App 						app;
	/**
	 * Id of the base view; restored from saved state and saved again in onSaveInstanceState.
	 */
	private String 						viewId;	
	/**
	 * Root of the content view; holds the background image, the base layout and every layer layout
	 * stacked on top.
	 */
	private FrameLayout 				container; 
	private OrientationEventListener 	mOrientationEventListener;	
	private ShakeListener 				shaker;
	private ShakeListener.OnShakeListener 	mShakeListener;
	private boolean 					mIsLandscape;
	/**
	 * Set by onRestoreInstanceState so the next onResume rebuilds the views even though viewId is
	 * already known.
	 */
	private boolean 					redraw = false;
	/**
	 * Limits orientation changes to one orientationChange event until a back return resets it.
	 */
	private boolean						mOrientationHandled;
	private boolean						mGoToHomePage;
	/**
	 * While false, addLayer only records ids; loadView builds those layers once the content view
	 * is set.
	 */
	private boolean 					mIsContainerSet;
	private boolean 					mContainsMap;
	/**
	 * Block that is asked to handle the back key; null means the default back behaviour.
	 */
	private Block 						mBackBlock;
	/**
	 * Dialogs handed to showDialog(int, Dialog), served back through onCreateDialog.
	 */
	private HashMap<Integer, Dialog> 	mDialogMap;
	/**
	 * Bitmaps recycled in onDestroy; sets keep each registered object once.
	 */
	private HashSet<Bitmap> 			mBitmapToRecycleList;
	private HashSet<ESImageView>		mESImageViewToRecycleList;
	private HashSet<ScalingBackgroundBitmapDrawable> mScalingBitmapDrawableToRecycleList;
	/**
	 * Controllers forwarded onResume, onPause and onDestroy.
	 */
	private ArrayList<BlockViewController>	mCallbackControllers;
	/**
	 * Every layer built so far, including hidden ones, keyed by view id.
	 */
	private HashMap<String, AppViewLayer>	mLayersByViewId;
	/**
	 * Ids of layers currently added, oldest first; removeLastLayer takes the last one.
	 */
	private CopyOnWriteArrayList<String> mLayersViewIdList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a loaded app model nothing can be shown, so the app restarts from SplashScreen.
		app = AppResource.getInstance().getApp();
		
		if (app == null){
			AppResource.getInstance().clearHistory();
			startActivity(new Intent(this,SplashScreen.class));
			AppResource.getInstance().setCurrentAppViewControllerActivity(null);
			finish();
		}
		else{			
			container = new FrameLayout(this);
			container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			if (mLayersByViewId == null){
				mLayersByViewId = new HashMap<String, AppViewControllerActivity.AppViewLayer>();
			}			
			// A restored id lets onResume skip reading the intent.
			if(savedInstanceState != null)
				viewId = savedInstanceState.getString("view");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryReportingMgr.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryReportingMgr.onEndSession(this);
	}

	@Override
	protected void onResume() {
		// Cancels the app-close timer that onPause starts.
		AppResource.getInstance().cancelAppCloseTimerTask();
		AppResource.getInstance().setCurrentAppViewControllerActivity(this);
		if(shaker != null){
			shaker.resume();
		}
		// Builds the views on first show or after a state restore; otherwise the existing views
		// are reused.
		if (viewId == null || redraw) {
			// On a redraw the restored id is kept instead of the intent's; the intent's transition
			// animation is applied, with -1 when absent.
			if (!redraw && getIntent() != null) {
				viewId = getIntent().getStringExtra("view");
				getWindow().setWindowAnimations(getIntent().getIntExtra("transition", -1));
			}
			
			if (viewId != null) {
				// Lets layers requested during the build be recorded and added by loadView after
				// the content view is set.
				mIsContainerSet = false;
				// finish building the container
				loadView(viewId);
			}
			else {
				// Nothing to show, so the app restarts from SplashScreen.
				AppResource.getInstance().clearHistory();
				startActivity(new Intent(this,SplashScreen.class));
				finish();				
			}
			
			// A redraw is not logged as a new view visit; the flag is cleared so the next resume
			// reuses the views.
			if(!redraw){
				if(esView != null)
					TrackingMgr.getInstance().logView(esView);
			}
			else{
				redraw = false;
			}
			
			if(AppResource.getInstance().isFromBackButton()) {
				TrackingMgr.getInstance().logBack(esView);
				AppResource.getInstance().setIsFromBackButton(false);
			}
		}
		else if(AppResource.getInstance().isFromBackButton()) {
			if ( getIntent() != null ){
				getWindow().setWindowAnimations(getIntent().getIntExtra("transition", -1));
			}
			
			AppResource.getInstance().decrementHistoryStackCounter();
			TrackingMgr.getInstance().logBack(esView);
			AppResource.getInstance().setIsFromBackButton(false);
			// Allows one more orientationChange event after returning.
			mOrientationHandled = false;
			if (mContainsMap){
				// For views holding a map the base onCreate runs again with no saved state before
				// resuming.
				super.onCreate(null);
			}
		}
		
		// GPS updates run only while a view that uses them is in the foreground; onPause cancels
		// them.
		if (esView != null && esView.usesGpsUpdates()) {
			LocationMgr.getLocationMgr().startUpdates();
		}
		
		// Listeners are created fresh each resume and released in onPause.
		registerListeners();
		
		// Go ahead with any on resume events
		super.onResume();
		
		// Resume any callbacks
		if(mCallbackControllers != null){
			for (BlockViewController iterCtrl : mCallbackControllers) {
				iterCtrl.onResume();
			}
		}
		
		// Scripts queued to run after a view switch run here if they target this view or "Back",
		// then the list is cleared so each runs once.
		ArrayList<Script> postSwitchViewScripts = AppResource.getInstance().getPostSwitchViewScripts();
		if (postSwitchViewScripts != null && postSwitchViewScripts.size() > 0){
			for (Script script : postSwitchViewScripts) {
				String targetView = script.getAttribute("postSwitchView");
				if (targetView.equals(viewId) || targetView.equalsIgnoreCase("Back")){
					script.execIfEnabled(this);
				}
			}
			postSwitchViewScripts.clear();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets a recreated activity rebuild the same view.
		outState.putString("view", viewId);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keeps an id already set by onCreate; redraw makes the next onResume rebuild the views.
		if (viewId == null)
			viewId = savedInstanceState.getString("view");
		this.redraw = true;
	}
	
	@Override
	protected void onPause() {
		// Mirrors onResume: listeners, GPS and callback controllers are paused before the base
		// call.
		unregisterListners();
		if (esView != null && esView.usesGpsUpdates()){
			LocationMgr.getLocationMgr().cancelUpdates();
		}
		
		// call any onPause events for the affected controllers
		if(mCallbackControllers != null){
			for (BlockViewController iterCtrl : mCallbackControllers) {
				iterCtrl.onPause();
			}
		}
		
		// Started on each pause and cancelled by the next onResume.
		AppResource.getInstance().startAppCloseTimerTask();
		super.onPause();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ids given to showDialog(int, Dialog) resolve; any other id yields null.
		return mDialogMap == null ? null : mDialogMap.get(Integer.valueOf(id));
	}
	
	public boolean isLandscapeMode(){
		return mIsLandscape;
	}
	
	
	public String getReportingName(){
		return esView != null ? esView.getReportingName() : "";
	}
	
	/**
	 * Stores the dialog and shows it through the managed-dialog mechanism. If a dialog was already
	 * stored under the id, removeDialog drops the cached instance so onCreateDialog is asked again
	 * and returns the new one. Nothing happens while finishing.
	 */
	public void showDialog(int dialogId, Dialog dialog){
		if (!isFinishing()){
			if (mDialogMap == null){
				mDialogMap = new HashMap<Integer, Dialog>();
			}
			if (mDialogMap.put(Integer.valueOf(dialogId), dialog) != null){
				removeDialog(dialogId);
			}
			showDialog(dialogId);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String eventName;
		// Only request codes 1235 and 1234 map to view events; other results, and all result codes
		// and data, are ignored.
		if (1235 == requestCode){
			eventName = "textMessageWindowClosed";
		}
		else if (1234 == requestCode){
			eventName = "emailWindowClosed";
		}
		else {
			eventName = "";
		}
		
		if (!eventName.equals("")){
			handleESViewEvent(eventName);
		}
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// set the menu items and get result
		boolean res = Util.setMenuItems(menu, getResources(), app.getNav().getNavOrderByViewId(viewId));
		
		super.onCreateOptionsMenu(menu);
		
		return res;
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids are indexes into the nav settings, except 9999, which opens Settings. History
		// is cleared in every case. For id 2, settings.get(2) handles "switch"; a true result
		// finishes this activity, and an empty settings list returns false without finishing.
		boolean res = true;
		int order = item.getItemId();
		AppResource.getInstance().clearHistory();
		if (order == 9999) {
			startActivity(new Intent(this,Settings.class));
			AppResource.getInstance().setCurrentAppViewControllerActivity(null);
		} else {
			ArrayList<Setting> settings = app.getNav(null).getSettings();
			
			if (settings.size() == 0) { 
				res = false;
			} else {
				// Assumes the item id is a valid index into settings.
				Setting setting = settings.get(order);
				res = setting.handleEvent(this, "switch");
			}
		}
		
		if (res && !isFinishing()){
			finish();
		}
		
		return res;
	}
	
	/**
	 * Builds the content view for viewId: orientation, background, fullscreen flag, the base layer
	 * layout, then any layers recorded earlier. An unknown id leaves the content view unset.
	 */
	public void loadView(String viewId) {
		esView = app.getViewByViewID(viewId);
		
		if(esView != null && esView.isLandscape()) {
			mIsLandscape = true;
			// Landscape views force landscape; portrait views leave the requested orientation as
			// is.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			mIsLandscape = false;
		}
		
		if(esView != null) {
			// The background image view is added first, so it stays beneath the base layout and
			// all layers.
			setLayoutBackground(container);
		
			if (esView.showStatusBar() == false){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}			
			
			// getLayerLayout returns null for a layer already built, so its layout is not added
			// twice.
			View child = getLayerLayout(viewId);
			if (child != null){
				container.addView(child);
			}
			
			mIsContainerSet = true;
			
			setContentView(container);
			
			// Layers recorded before the container was set are built now, oldest first.
			if (mLayersViewIdList != null && mLayersViewIdList.size() > 0){
				for (String layerId : mLayersViewIdList) {
					addLayer(layerId);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drawables are detached from the whole view tree before the registered bitmaps below are
		// recycled.
		cleanupView(container);
		
		// Destroy BitmapDrawables
		if(mScalingBitmapDrawableToRecycleList != null){
			for (ScalingBackgroundBitmapDrawable sbbdrawable: mScalingBitmapDrawableToRecycleList) {
				if(sbbdrawable != null){
					sbbdrawable.recycleBitmap();
				}
			}
			mScalingBitmapDrawableToRecycleList.clear();
			mScalingBitmapDrawableToRecycleList = null;
		}
		
		// Destroy ESImageViews
		if(mESImageViewToRecycleList != null){
			for (ESImageView esimage: mESImageViewToRecycleList) {
				if(esimage != null){
					esimage.recycle();
				}
			}
			mESImageViewToRecycleList.clear();
			mESImageViewToRecycleList = null;
		}

		// Destroy Bitmaps
		if(mBitmapToRecycleList != null){
			for (Bitmap bitmap : mBitmapToRecycleList) {
				// Bitmaps already recycled elsewhere are skipped.
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			mBitmapToRecycleList.clear();
			mBitmapToRecycleList = null;
		}
		
		// Destroy controllers
		if (mCallbackControllers != null){
			for (BlockViewController iterCtrl : mCallbackControllers) {
				iterCtrl.onDestroy();
			}
			mCallbackControllers.clear();
			mCallbackControllers = null;
		}
		
		// Stored dialogs are dropped; the map itself stays allocated.
		if (mDialogMap != null){
			mDialogMap.clear();
		}
		
		// reset dialog map
		if(mDialogMap != null)
			mDialogMap.clear();

		// go ahead and call the parent onDestroy
		super.onDestroy();
		
		// Suggest garbage collection
		System.gc();
	}
	
	public String getCurrentViewReportingName(){
		return esView != null ? esView.getReportingName() : "";
	}
	
	public boolean isGoToHomePage(){
		return mGoToHomePage;
	}
	
	/**
	 * Only the most recently added layer is considered, and only when its view lets the user
	 * cancel it; returns true when it was removed.
	 */
	public boolean removeLastLayer(){
		if (mLayersViewIdList != null && mLayersViewIdList.size() > 0){
			String layerId = mLayersViewIdList.get(mLayersViewIdList.size() - 1);
			ESView layerView = app.getViewByViewID(layerId);
			if (layerView != null && layerView.userCanCancel()){
				removeLayer(layerId);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void finish() {
		if (mContainsMap){
			AppResource.getInstance().setIsMapBlockInHistory(false);
		}
		
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in order: top layer, then history check, then mBackBlock, then the
		// default; search may go to the app first.
		boolean res = true;
		boolean handled;
		
		// A held key repeats; only its first press is handled.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {	
			// first see if there are layers that can be removed
			if (removeLastLayer()){
				return true;
			}
			
			AppResource res2 = AppResource.getInstance();
			res2.setIsFromBackButton(true);
			
			// With no history, a view other than the home page switches to the home page; on the
			// home page the exit prompt is shown.
			if (!res2.hasHistory()){
				if (viewId != null && !viewId.equals(res2.getHomePageViewId())){
					if (mContainsMap){
						res2.setIsMapBlockInHistory(false);
					}
					mGoToHomePage = true;
					getWindow().setWindowAnimations(AnimUtils.getTransitionResId("slideRight", true));
					// After 170 ms with a slide-right animation, the first nav setting is treated
					// as home and asked to switch; if there are no settings or it does not handle
					// the switch, the exit prompt is shown instead.
					container.postDelayed(new Runnable() {
						AppViewControllerActivity activity = AppViewControllerActivity.this;
						@Override
						public void run() {
							
							ArrayList<Setting> settings = app.getNav(null).getSettings();
							boolean handled = false;
							if (settings.size() > 0){
								Setting setting = settings.get(0);
								handled = setting.handleEvent(activity, "switch");		
							}
							
							if (handled){
								if (!activity.isFinishing()){
									activity.finish();
								}
							}
							else{
								showExitDialog();
							}
						}
					}, 170);
					
					return res;
					
				}
				
				
				showExitDialog();
				return res;
			}			
			
			// A video back block gets "playbackCancel", then "done" if that was unhandled and
			// mBackBlock is still set, since the handler may clear it through setBackBlock. Any
			// other block gets "tapLeft". Unhandled events fall to the default back.
			if (mBackBlock != null){
				if (mContainsMap){
					res2.setIsMapBlockInHistory(false);
				}
				if (mBackBlock.getClass().equals(VideoBlock.class)){
					VideoBlock videoBlock = (VideoBlock)mBackBlock;
					TrackingMgr.getInstance().logVideo(videoBlock.getVideoUrl(), videoBlock.getReportingValue(), "cancel");
					handled = mBackBlock.handleEvent(this, "playbackCancel");
					if (mBackBlock != null && !handled){
						handled = mBackBlock.handleEvent(this, "done");
					}
				}
				else{
					handled = mBackBlock.handleEvent(this, "tapLeft");
				}
				if (!handled){
					res = super.onKeyDown(keyCode, event);
				}
			}
			
			// call the base method if we didn't respond to this event
			else{
				// The default back finishes this activity, so it stops being the current one
				// first.
				AppResource.getInstance().setCurrentAppViewControllerActivity(null);
				res = super.onKeyDown(keyCode, event);
			}

			
		} else if (KeyEvent.KEYCODE_SEARCH == keyCode && esView != null){
			// When the view has search disabled, the app gets a "search" event first, and only an
			// unhandled one reaches the default.
			if (!esView.isSearchEnabled()){
				handled = handleAppEvent("search");
				if (handled){
				}
				else{
					res = super.onKeyDown(keyCode, event);
				}
			}
			else{
				res = super.onKeyDown(keyCode, event);
			}
		}
		else{
			res = super.onKeyDown(keyCode, event);
		}
		
		
		return res;
	}
	
	/**
	 * When no history, back button prompts for quitting the full application
	 * */
	private void showExitDialog() {
		// Confirming exits the whole app, not just this activity.
		showDialog(DIALOG_EXIT, new AlertDialog.Builder(this)
		.setTitle("Exit")
		.setMessage("Exit App?")
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				AppResource.exitApp();
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing.
				dialog.dismiss();
			}
		})
		.create());
	}
	
	/**
	 * Passing null restores the default back behaviour.
	 */
	public void setBackBlock(Block block){
		this.mBackBlock = block;
	}
	
	public boolean getContainsMap(){
		return mContainsMap;
	}
	
	public void setContainsMap(boolean containsMap){
		this.mContainsMap = containsMap;
	}
	
	public boolean showsStatusBar(){
		return esView != null ? esView.showStatusBar() : false;
		
	}
	
	/**
	 * With the container set, a new layer is built and added, while a cached one is found by its
	 * numeric id, gets beforeDraw and refresh on each controller, and is made visible. Either way
	 * the id is recorded once. viewId must parse as an int.
	 */
	public void addLayer(String viewId){
		if (mIsContainerSet){
			View view = getLayerLayout(viewId);
			if (view != null){
				container.addView(view);
			}
			else{
				// getLayerLayout also returns null for an unknown view id, so findViewById decides
				// whether a cached layer exists.
				view = container.findViewById(Integer.parseInt(viewId));
				if (view != null){
					AppViewLayer layer = mLayersByViewId.get(viewId);
					for (BlockViewController controller : layer.mBlockControllers) {
						Block block = controller.getBlock();
						block.handleEvent(this, "beforeDraw");
						controller.refresh();
					}
					view.setVisibility(View.VISIBLE);
				}
			}
			// Logged against the base view, not the layer's view.
			TrackingMgr.getInstance().logLayer(esView);
		}
		
		if (mLayersViewIdList == null){
			mLayersViewIdList = new CopyOnWriteArrayList<String>();
		}
		if (!mLayersViewIdList.contains(viewId)){
			mLayersViewIdList.add(viewId);
		}
	}
	
	/**
	 * Hides rather than detaches, so the cached layer can be shown again by addLayer. The id
	 * leaves the list only when its view was found.
	 */
	public void removeLayer(String viewId){
		if (!TextUtils.isEmpty(viewId)){
			View view = container.findViewById(Integer.parseInt(viewId));
			if (view != null){
				view.setVisibility(View.GONE);
				if (mLayersViewIdList != null){
					mLayersViewIdList.remove(viewId);
				}
			}
		}
	}
	
	public boolean removeAllLayers(){
		boolean hasLayer = false;
		if (mLayersViewIdList != null && mLayersViewIdList.size() != 0){
			// Walks every cached layer rather than the recorded list, hiding all but the base
			// view; returns true when any layer was recorded.
			Iterator<String> iter = mLayersByViewId.keySet().iterator();
			while (iter.hasNext()) {
				String viewId = iter.next();
				if (!viewId.equals(this.viewId)){
					removeLayer(viewId);
				}
			}
			hasLayer = true;
		}
		return hasLayer;
	}
	
	public void addBitmapToRecycleList(Bitmap bm){
		if(mBitmapToRecycleList == null){
			mBitmapToRecycleList = new HashSet<Bitmap>();
		}
		// Null arguments only make sure the set exists.
		if(bm != null)
			mBitmapToRecycleList.add(bm);
	}
	
	public void addESImageViewToRecycleList(ESImageView esImage){
		if(mESImageViewToRecycleList == null){
			mESImageViewToRecycleList = new HashSet<ESImageView>();
		}
		if(esImage != null)
			mESImageViewToRecycleList.add(esImage);
	}
	
	public void addScalingBackgroundDrawableToRecycleList(Drawable drawable){
		if(mScalingBitmapDrawableToRecycleList == null){
			mScalingBitmapDrawableToRecycleList = new HashSet<ScalingBackgroundBitmapDrawable>();
		}
	   // Only exact ScalingBackgroundBitmapDrawable instances are kept; other drawables are
	   // ignored.
	   if(drawable != null && drawable.getClass().equals(ScalingBackgroundBitmapDrawable.class))
			mScalingBitmapDrawableToRecycleList.add((ScalingBackgroundBitmapDrawable) drawable);
	}
	
	public void addCallbackController(BlockViewController ctrl){
		if(mCallbackControllers == null){
			mCallbackControllers = new ArrayList<BlockViewController>();
		}
		// A list, so a controller added twice gets every callback twice.
		mCallbackControllers.add(ctrl);
	}
	
	/**
	 * Returns null when the view id is unknown or its layer was already built. Controllers for all
	 * three segments are created first, firing beforeDraw, then views are added: top appended,
	 * bottom appended, then middle inserted after the top views, giving top, middle, bottom.
	 */
	private LinearLayout getLayerLayout(String viewId){
		LinearLayout layoutTemp = null;
		ESView layerView = AppResource.getInstance().getViewWithId(viewId);
		if (layerView != null){
			AppViewLayer layer = mLayersByViewId.get(viewId);
			if (layer == null){
				layoutTemp = new LinearLayout(this);
				// The numeric view id lets addLayer and removeLayer find this layout again.
				layoutTemp.setId(Integer.parseInt(viewId));
				layoutTemp.setOrientation(LinearLayout.VERTICAL);
				
				layer = new AppViewLayer();
				ArrayList<BlockViewController> topCtrls;
				ArrayList<BlockViewController> middleCtrls;
				ArrayList<BlockViewController> bottomCtrls;
				
				int heightTop, heightBottom;
				heightTop = 0;
				heightBottom = 0;
				
				Segment topSegment = layerView.getSegmentByAnchor("top");
				topCtrls = layer.createControllersForSegment(topSegment);
				
				Segment middleSegment = layerView.getSegmentByAnchor("middle");
				middleCtrls = layer.createControllersForSegment(middleSegment);
				
				Segment bottomSegment = layerView.getSegmentByAnchor("bottom");
				bottomCtrls = layer.createControllersForSegment(bottomSegment);
				
				// Caching before the views are built means later calls for this id return null.
				if(mLayersByViewId.get(viewId) == null)
					mLayersByViewId.put(viewId, layer);
				
				// Top and bottom use explicit heights; their totals size the map below.
				heightTop = setLayoutBySegment(layer, layoutTemp, topCtrls, true, -1);
				heightBottom = setLayoutBySegment(layer, layoutTemp, bottomCtrls, true, -1);
				if (middleCtrls.size() > 0){
					// Middle views share the space left by weight, inserted at topCtrls.size().
					setLayoutBySegment(layer, layoutTemp, middleCtrls, false, topCtrls.size());
					if (ESMapController.class.equals(middleCtrls.get(0).getClass())){
						((ESMapController)middleCtrls.get(0)).setStaticMapImage(AppResource.getInstance().getHeight() - 
								heightTop - 
								heightBottom);
					}
				}
				else {
					int position;
					if (topCtrls.size() > 0){
						position = topCtrls.size();
					}
					else{
						position = 0;
					}
					
					// With no middle segment, an empty weighted spacer fills the gap so bottom
					// views stay at the bottom.
					layoutTemp.addView(new FrameLayout(this), position, 
							new LinearLayout.LayoutParams(0, 0, 1));
				}
			}			
		}
		
		return layoutTemp;
	}
	
	public void refresh(){
		// Includes hidden layers and one level of sub-controllers.
		ArrayList<BlockViewController> controllers = getAllBlockControllers();
		for (BlockViewController controller : controllers) {
			controller.refresh();
		}
	}
	
	public void refreshBlock(String blockId){
		BlockViewController controller = getControllerForBlock(blockId);
		if (controller != null){
			controller.refresh();
		}
	}
	
	/**
	 * Returns the first controller with a matching block id across all layers, or null. Sizer
	 * controllers are not searched.
	 */
	public BlockViewController getControllerForBlock(String blockId){
		ArrayList<BlockViewController> controllers = getAllBlockControllers();
		BlockViewController controllerTemp = null;
		for (BlockViewController controller : controllers) {
			if (controller.getBlock().getBlockID().equals(blockId)){
				controllerTemp = controller;
				break;
			}
		}
		
		return controllerTemp;
	}
	
	/**
	 * Swaps the block shown in a container. For container 12 showing block 40, replacing with 41
	 * builds a controller, stores it as "12_41" and adds its view; switching back to 40 finds
	 * "12_40" and only makes its view visible again. The new controller takes the old one's index
	 * in mBlockControllers and the container key.
	 */
	public void replaceBlockInContainer(String containerId, String blockId){
		AppViewLayer containerLayer = null;
		
		for (AppViewLayer layer: mLayersByViewId.values()){
			if (layer.mBlockControllersByContainerBlockId.containsKey(containerId)){
				containerLayer = layer;
				break;
			}
		}
		
		if (containerLayer != null){
			// Layouts are found by the numeric ids given in setLayoutBySegment; the container's
			// FrameLayout carries the container id.
			FrameLayout layout = (FrameLayout)container.findViewById(Integer.parseInt(containerId));
			if (layout != null){
				BlockViewController containerControllerOld = containerLayer.mBlockControllersByContainerBlockId.get(containerId);
				BlockViewController containerControllerNew = containerLayer.mBlockControllersByContainerBlockId.get(containerLayer.getCombinedContainerAndBlockId(containerId, blockId));
				boolean controllerNewExists = false;
				Block blockNew;
				if (containerControllerNew == null){
					blockNew = AppResource.getInstance().getBlockWithID(blockId);
					containerControllerNew = BlockViewController.getControllerWithBlock(blockNew);
				}
				else{
					blockNew = containerControllerNew.getBlock();
					controllerNewExists = true;
				}
				if (containerControllerOld != null && containerControllerNew != null){
					blockNew.handleEvent(this, "beforeDraw");
					String blockIdOld = containerControllerOld.getBlock().getBlockID();
					View oldBlockLayout = layout.findViewById(Integer.parseInt(blockIdOld));
					// The old view is hidden, not removed, so it can be shown again later.
					oldBlockLayout.setVisibility(View.GONE);
					View newBlockLayout;
					if (controllerNewExists){
						newBlockLayout = layout.findViewById(Integer.parseInt(blockId));
						newBlockLayout.setVisibility(View.VISIBLE);
						containerControllerNew.refresh();
					}
					else{
						containerLayer.mBlockControllersByContainerBlockId.put(containerLayer.getCombinedContainerAndBlockId(containerId, blockId), 
								containerControllerNew);
						newBlockLayout = containerControllerNew.getView(this);
						if(newBlockLayout == null)
						{
							LogMgr.warn(CLASS_TAG, "newView empty: " + containerControllerNew.getClass().getSimpleName());
							// Without a view the controller stays stored under the combined key
							// but is not swapped in.
							return;
						}
						
						newBlockLayout.setId(Integer.parseInt(blockId));
						layout.addView(newBlockLayout);
					}
					
					// The container's background follows the visible block, as when
					// setLayoutBySegment first wrapped it.
					layout.setBackgroundDrawable(newBlockLayout.getBackground());
					// Keeping the same index preserves the neighbour order adjustVerticalSizer
					// relies on.
					int controllerIndex = containerLayer.mBlockControllers.indexOf(containerControllerOld);
					containerLayer.mBlockControllers.remove(controllerIndex);
					containerLayer.mBlockControllers.add(controllerIndex, containerControllerNew);
					
					containerLayer.mBlockControllersByContainerBlockId.put(containerId, containerControllerNew);
				}
			}
			
		}
	}
	
	/**
	 * A sizer's parent block sits between two neighbours in mBlockControllers; a drag delta moves
	 * height from one neighbour to the other, never leaving either below 10 px.
	 */
	public void adjustVerticalSizer(VerticalSizerController sizerControllerCurrent, int delta){
		AppViewLayer layer = getLayerForController(sizerControllerCurrent);
		if (layer != null){
			VerticalSizerBlock sizerBlockCurrent = (VerticalSizerBlock)sizerControllerCurrent.getBlock();
			BlockViewController parentController = getControllerForBlock(sizerBlockCurrent.getParentBlockId());
			int parentIndex = layer.mBlockControllers.indexOf(parentController);
			// A parent at either end has no neighbour on one side.
			if (parentIndex == 0 || parentIndex == layer.mBlockControllers.size() - 1){
				// There's nothing to resize - abort.
				return;
			}
			BlockViewController blockControllerTop = layer.mBlockControllers.get(parentIndex - 1);
			BlockViewController blockControllerBottom = layer.mBlockControllers.get(parentIndex + 1);
			int movement = delta;
			int minHeight = 10;
			View blockViewTop = container.findViewById(Integer.parseInt(blockControllerTop.getBlock().getBlockID()));
			View blockViewBottom = container.findViewById(Integer.parseInt(blockControllerBottom.getBlock().getBlockID()));
			View parentView = container.findViewById(Integer.parseInt(parentController.getBlock().getBlockID()));
			if (delta > 0){
				// For delta +30 with a bottom view 25 px high, movement is min(30, 15) = 15: the
				// top grows 15, the bottom shrinks 15, the parent shifts down 15.
				movement = Math.min(movement, blockViewBottom.getHeight() - minHeight);
				if (movement <= 0){
					return;
				}
			}
			else{
				// For delta -30 with a top view 20 px high, movement is max(-30, -10) = -10.
				movement = Math.max(movement, minHeight - blockViewTop.getHeight());
				if (movement >= 0){
					return;
				}
			}
			
			ViewGroup.LayoutParams params = blockViewTop.getLayoutParams();
			params.height += movement;
			blockViewTop.setLayoutParams(params);
			
			// The parent is moved directly so it follows at once, before the next layout pass.
			parentView.layout(parentView.getLeft(), parentView.getTop() + movement, parentView.getRight(), parentView.getBottom() + movement);
			
			params = blockViewBottom.getLayoutParams();
			params.height -= movement;
			blockViewBottom.setLayoutParams(params);
		}
	}
	
	// view events
	public boolean handleESViewEvent(String event) {
		// Returns false when no view is loaded.
		boolean res = false;
		
		if (esView != null) {
			res = esView.handleEvent(this, event);
		}
		
		return res;
	}

	// app events
	protected boolean handleAppEvent(String event) {
		boolean res;
		
		// Returns false, with a warning, when the app model is missing.
		if (app != null) {
			res = app.handleEvent(this, event);
		}
		else {
			res = false;
			LogMgr.warn(CLASS_TAG, "Handle Event: App should not be null");
		}

		return res;
	}
	
	protected boolean isRouteDisplayed() {
		boolean result = false;

		return result;
	}
	
	/**
	 * Top-level controllers per layer, then their direct sub-controllers; deeper sub-controllers
	 * and sizers are not included.
	 */
	private ArrayList<BlockViewController> getAllBlockControllers(){
		ArrayList<BlockViewController> controllers = new ArrayList<BlockViewController>();
		for (AppViewLayer layer : mLayersByViewId.values()) {
			controllers.addAll(layer.mBlockControllers);
			for (BlockViewController controller : layer.mBlockControllers) {
				ArrayList<BlockViewController> subControllers = controller.getSubBlockControllers();
				if (subControllers != null){
					controllers.addAll(subControllers);
				}
			}
		}
		
		return controllers;
	}
	
	private void registerListeners() {
		// register for orientation changes
		initOrientationEventListener();
		mOrientationEventListener.enable();
		
		// register for shakes
		if (AppResource.getInstance().getSupportsAccelerometer()){
			// A new ShakeListener each time; unregisterListners releases it on pause.
			shaker = new ShakeListener();
			mShakeListener = new ShakeListener.OnShakeListener() {
				AppViewControllerActivity activity = AppViewControllerActivity.this;
				
				@Override
				public void onShake() {
					activity.handleAppEvent("shake");
				}
			};
			shaker.setOnShakeListener(mShakeListener);
		}
		else{
			shaker = null;
		}
	}
	
	private void unregisterListners(){
		// unregister orientation listener
		if(mOrientationEventListener != null)
		{
			// Nulling the listener makes initOrientationEventListener create a new one bound to
			// the current view on the next resume.
			mOrientationEventListener.disable();
			mOrientationEventListener = null;
		}
		
		// unregister shake listener
		if(shaker != null)
		{
			shaker.pause();
			shaker.setOnShakeListener(null);
			shaker = null;
		}
		mShakeListener = null;
	}
	
	private AppViewLayer getLayerForController(BlockViewController controller){
		Iterator<AppViewLayer> iter = mLayersByViewId.values().iterator();
		AppViewLayer layer = null;
		while (iter.hasNext()) {
			AppViewLayer iterLayer = iter.next();
			// Sizer controllers are also matched, since they are not in mBlockControllers.
			if (iterLayer.mBlockControllers.contains(controller) || iterLayer.mSizerControllersByParentBlockId.values().contains(controller)){
				layer = iterLayer;
				break;
			}
		}
		
		return layer;
	}
	
	private void setLayoutBackground(ViewGroup layout){
		if(esView != null) {
			// A fill colour of 0 leaves the background colour unset.
			if(esView.getFillColor() != 0)
				layout.setBackgroundColor(esView.getFillColor());
			if(!TextUtils.isEmpty(esView.getBackgroundImage())) {
				ImageView iv = new ImageView(this);
				
				AppImage.setCropGravity(iv, esView.getBackgroundImage(), esView.getBackgroundImageCrop(), esView.getBackgroundImageGravity());
				
				layout.addView(iv);
			}
		}
	}
	
	/**
	 * Adds each controller's view to the layout and returns the summed explicit heights. Null
	 * views are skipped. A view with a sizer is wrapped in a horizontal row with the sizer at its
	 * own width; a view in a container is wrapped in a FrameLayout with the container id.
	 */
	private int setLayoutBySegment(AppViewLayer layer, LinearLayout layout, ArrayList<BlockViewController> controllers, boolean dimensionIsExplicit, int finalPosition){
		int size = controllers.size();
		int height = 0;
		for (int i = 0; i < size; i++) {
			BlockViewController iterController = controllers.get(i);
			
			View tempView = iterController.getView(this);
			if(tempView == null)
				continue;
			Block iterBlock = iterController.getBlock();
			VerticalSizerController sizerController = (VerticalSizerController) layer.mSizerControllersByParentBlockId.get(iterBlock.getBlockID());
			if (sizerController != null){
				LinearLayout tempLayout = new LinearLayout(this);
				tempLayout.setOrientation(LinearLayout.HORIZONTAL);
				// The block takes the remaining width by weight 1, the sizer a fixed width.
				tempLayout.addView(tempView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
				tempLayout.addView(sizerController.getView(this), new LinearLayout.LayoutParams(sizerController.getWidth(), LinearLayout.LayoutParams.FILL_PARENT));
				tempView.setPadding(0, tempView.getPaddingTop(), 0, tempView.getPaddingBottom());
				tempView = tempLayout;
			}
			
			// Block ids must be numeric; replaceBlockInContainer and adjustVerticalSizer find
			// views by these ids.
			tempView.setId(Integer.parseInt(iterBlock.getBlockID()));
			
			String containerId = iterBlock.getParentContainerBlockId();
			if (containerId != null){
				FrameLayout containerLayout = new FrameLayout(this);
				// The container copies the block's background so the swap in
				// replaceBlockInContainer can follow it.
				containerLayout.setBackgroundDrawable(tempView.getBackground());
				containerLayout.addView(tempView);
				containerLayout.setId(Integer.parseInt(containerId));
				tempView = containerLayout;
			}
			
			LinearLayout.LayoutParams params;
			if (dimensionIsExplicit){
				int heightTemp = iterBlock.getHeight();
				// A height of 0 falls back on the block's default height.
				if (heightTemp == 0){
					heightTemp = iterBlock.getDefaultHeight();
				}
				
				height += heightTemp;
				
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, heightTemp);
			}
			else{
				// Weight 1 with zero height shares the space left by explicit-height views.
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
			}
			
			if (finalPosition == -1){
				layout.addView(tempView, params);
				
			}
			else{
				// If skipped views left fewer children than finalPosition, insertion starts at the
				// end; finalPosition 2 with one child inserts at 1, the next view at 2.
				if (layout.getChildCount() < finalPosition){
					finalPosition = layout.getChildCount();
				}
				layout.addView(tempView, finalPosition++, params);
			}
		}
		return height;
	}

	/**
	 * Created with the activity, so it runs messages on the looper of the thread that constructs
	 * it.
	 */
	private final Handler handler = new Handler() {
		AppViewControllerActivity activity = AppViewControllerActivity.this;

		@Override
		public void handleMessage(Message msg) {
			// Sending message to kill and relaunch the activity
			if(msg.what==LAUNCH_INT) {
				AppResource.getInstance().clearHistory();
				AppResource.getInstance().setCurrentAppViewControllerActivity(null);
				startActivity(new Intent(activity, SplashScreen.class));				
				activity.finish();
			}
			// Sending message to report memory issues
			else if(msg.what==1242342) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("low memory warning")
				.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}});

				activity.showDialog(1242342, builder.create());
			}
			else if(msg.what==EVENT) {
				// The event name is read under the key String.valueOf(EVENT), which senders must
				// use.
				activity.handleESViewEvent(msg.getData().getString(String.valueOf(EVENT)));
			}
			else if(msg.what==APP_EVENT) {
				activity.handleAppEvent(msg.getData().getString(String.valueOf(APP_EVENT)));
			}
		}
	};

	/**
	 * @param msg	message code to send to handler for processing
	 */
	public void sendHandleWhat(int msg) {
		handler.sendEmptyMessage(msg);
	}
	
	public void sendHandleMsg(Message msg) {
		handler.sendMessage(msg);
	}
	
	private void initOrientationEventListener() {
		// register orientation listener
		if(mOrientationEventListener == null) {
			// Captures the esView current when created; the listener is recreated after each
			// pause.
			mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
				AppViewControllerActivity activity = AppViewControllerActivity.this;
				ESView esViewRef = esView;

				public void onOrientationChanged(int orientation) {
					// Near-upright angles (0 to 29, 331 to 359) while a landscape view shows, or
					// 240 to 299 while a portrait view shows, fire one orientationChange event; -1
					// for an unknown angle matches neither band.
					if (0 <= orientation && orientation < 30 || 330 < orientation && orientation < 360) {
						if(activity.mIsLandscape == true) {
							if (!activity.mOrientationHandled){
								activity.mOrientationHandled = true;
								if (esViewRef != null){
									esViewRef.handleEvent(activity, "orientationChange");
								}
							}
						}
					}
					else if( 240 <= orientation && orientation < 300) {
						if(activity.mIsLandscape == false) {
							if (!activity.mOrientationHandled){
								activity.mOrientationHandled = true;
								if (esViewRef != null){
									esViewRef.handleEvent(activity, "orientationChange");
								}
							}
						}
					}
				}
			};
		}
	}
	
	public String getCurrentViewId(){
		// Null when no view is loaded.
		return esView != null ? esView.getViewID() : null;
	}
	
	/**
	 * Destroy views: clears image and background drawables,
	 * recursing through ViewGroups.
	 */
	public static final void cleanupView(View view)
	{
		if(view != null)
		{
			// Destroy ImageView resources
			if(view instanceof ImageButton)
			{
				ImageButton ib = (ImageButton) view;
				ib.setImageDrawable(null);
			}
			else if(view instanceof ImageView)
			{
				ImageView iv = (ImageView) view;
				iv.setImageDrawable(null);
			}
			
			// Destroy Background Drawables
			view.setBackgroundDrawable(null);
			
			// Recursively search through ViewGroups
			if(view instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup) view;
				int size = vg.getChildCount();
				
				for(int i = 0; i < size; i++)
				{
					cleanupView(vg.getChildAt(i));
				}
			}
		}
	}
}
