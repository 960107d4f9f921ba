/*
 * Shows an HTML block's markup in WebViews and routes special link URLs (script:, event, hook:,
 * external, media and player:) to app scripts, block events or outside activities. When the block
 * allows navigation, the view is a ViewFlipper holding one WebView per cursor position of the
 * block's navigation data source. Horizontal flings move that cursor through canFlip and swap
 * pages, while mLowestPosition and mHighestPosition track the range of pages already added.
 * Otherwise a single WebView is used. getViewLayout must run before refreshView, since it stores
 * the context and creates the flipper or WebView that refreshView fills.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.HtmlBlock;
import com.veldato.oxygen.oxygenlive.models.other.EventHandler;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ESEventScripts;
import com.veldato.oxygen.oxygenlive.models.other.scripts.Script;
import com.veldato.oxygen.oxygenlive.util.ConnectionChangeReceiver;
import com.veldato.oxygen.oxygenlive.util.HtmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HtmlController extends BlockViewController
{
	private static final String CLASS_TAG = HtmlController.class.getSimpleName();

	public static final String HOOK = "hook:";
	public static final String EXTERNAL = "external:";
	private static final String SCRIPT = "script:";
	
	public static final String SEPARATOR = "|";
	
	private static final String YOU_TUBE = "vnd.youtube";
	private static final String RTSP = "rtsp:";
	private static final String MP4 = ".mp4";
	private static final String PLAYER = "player:";
	private static final String CUSTOM = "custom";	
	private static final String VIDEO_MP4_MIMETYPE = "video/mp4";

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private ViewFlipper flipper;

	private AppViewControllerActivity mContext;
	/**
	 * Cursor positions of the first and last pages in the flipper. The page tags hold these same
	 * positions.
	 */
	private int mHighestPosition;
	private int mLowestPosition;
	/**
	 * Updated only when canFlip actually moves the cursor.
	 */
	private int mCurrentPosition;
	private boolean allowsNavigation;

	/**
	 * Gesture listener for the webView
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Distances are in pixels and velocity in pixels per second, as GestureDetector reports
		 * them.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// A tap is consumed only when the block handles it; otherwise default handling runs.
			if(block.handleEvent(mContext, "tap"))
				return true;
			
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean handledEvent = false;
			// A fling that moves 250 pixels or more vertically is not treated as a horizontal
			// swipe.
			float dist = Math.abs(e1.getY() - e2.getY());
			try
			{
				// horizontal swipe detection
				if (dist < SWIPE_MAX_OFF_PATH)
				{

					// flip left
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
					{
						// A right-to-left swipe goes to the next record. canFlip(false) advances
						// the cursor and prepares that page before showNext. The swipeLeft event
						// fires whether or not a flip happened.
						if (allowsNavigation && canFlip(false))
						{
							flipper.setInAnimation(slideRightIn);
							flipper.setOutAnimation(slideLeftOut);
							flipper.showNext();
							handledEvent = true;
							
						}
						block.handleEvent(mContext, "swipeLeft");
					}
					
					// Flip right
					else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
					{

						if (allowsNavigation && canFlip(true))
						{
							flipper.setInAnimation(slideLeftIn);
							flipper.setOutAnimation(slideRightOut);

							// When the new position is the lowest one, canFlip has just inserted
							// its page at index 0 (or it already sits there), so that child is
							// shown by index.
							if (mLowestPosition == mCurrentPosition)
							{
								flipper.setDisplayedChild(0);
								
							}
							else
							{
								flipper.showPrevious();
							}

							handledEvent = true;
							
						}
						block.handleEvent(mContext, "swipeRight");
					}
					

				}
			}
			catch (Exception e)
			{
				// ignore
			}
			// True only when a page was flipped. Block swipe events do not count, and exceptions
			// above are swallowed.
			return handledEvent;

		}
	}
	private WebView mWebView;

	private WebChromeClient chromeClient = new WebChromeClient()
	{
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID)
		{
			if (LogMgr.isLoggable(Log.INFO))
			{
				LogMgr.info(CLASS_TAG, String.format("[Line: %d] Msg: %s", lineNumber, message));
			}
		}
	};

	private WebViewClient webViewClient = new WebViewClient()
	{
		/**
		 * Interfaces custom URLs (scripts, event handling, external URLs) with the app
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Swallow any commands if the AppViewController is no longer present
			if ((mContext != null) && (!mContext.isFinishing()))
			{
				// Prefix that tells the app to call a custom script
				if (url.startsWith(SCRIPT))
				{
					int modifyIndex = SCRIPT.length();
					if (url.length() <= modifyIndex)
					{
						// do nothing
					}
					else
					{
						// Builds the script name from the text after the prefix: its first letter
						// upper-cased, the rest lower-cased. For example, "script:OpenMap" becomes
						// "customOpenmap".
						StringBuilder sb = new StringBuilder(CUSTOM);
						sb.append(url.substring(modifyIndex, modifyIndex + 1).toUpperCase());
						sb.append(url.substring(modifyIndex + 1, url.length()).toLowerCase());
        	
						try {
							ArrayList<Script> scripts = ESEventScripts.getEventScript(sb.toString());
							if(scripts != null){
								EventHandler.runScripts(mContext, scripts);
							} else
							{
								LogMgr.error(CLASS_TAG, "CUSTOM SCRIPT DOES NOT EXIST: " + sb.toString());
							}
						} catch(Exception e)
						{
							LogMgr.error(CLASS_TAG, "CUSTOM SCRIPT ERROR: " + e.getLocalizedMessage());
						}

					}
					// Returns true even when the name was empty or no script exists, so the
					// WebView never loads script: URLs.
					return true;
				}
				// All event URLs will start with "event"
				else if (url.startsWith("event"))
				{
					// Skips "event" plus one separator character, so "event:tap" yields the event
					// "tap".
					int schemeOffset = "event".length() + 1;
					String event = url.substring(schemeOffset);

					getBlock().handleEvent(mContext, event);

					return true;
				}

				// check for hook type URLs
				else if (url.startsWith(HOOK))
				{
					int schemeOffset = HOOK.length();
					url = url.substring(schemeOffset);

					HashMap<String, String> scriptDict = new HashMap<String, String>();
					scriptDict.put("action", "pre_hook");

					// split takes a regex, so the pipe must be escaped. Expected form is
					// Class|method or Class|method|value.
					String[] pieces = url.split("\\|");
					switch (pieces.length)
					{
					// paramValue is set only when there are exactly three pieces; extra pieces are
					// ignored.
					case 3:
						scriptDict.put("paramValue", pieces[2]);
						break;
					default:
						break;

					}
					try
					{
						scriptDict.put("class", pieces[0]);
						scriptDict.put("method", pieces[1]);
						Script script = Script.getScriptWithDict(scriptDict);
						script.exec(mContext);
						return true;
					}
					catch (Exception e)
					{
						// Fewer than two pieces, or a failing script, lands here. Control then
						// falls through to return false, so the WebView loads the URL itself.
						LogMgr.error(CLASS_TAG, "Failed Trying to call Hook script: " + e.getMessage());
					}
				}
				// Prefix that tells the app to open a URL externally,
				// these also apply to internal videos and phone numbers
				else if (url.startsWith(EXTERNAL) || url.startsWith("tel:")
						|| url.startsWith(YOU_TUBE) || url.contains(MP4) || url.startsWith(RTSP)
						|| url.startsWith(PLAYER))
				{
					if (url.startsWith(EXTERNAL))
					{
						int modifyIndex = EXTERNAL.length();
						url = url.substring(modifyIndex);
					}
					else if (url.startsWith(PLAYER))
					{
						// When the block handles invokePlayer, the chosen URL is stored under the
						// block's player dictionary name and the event fires. It fires even if a
						// value was missing; the miss is only logged.
						if (block.handlesEvent("invokePlayer"))
						{
							String dictName = ((HtmlBlock) block).getPlayerURL();
							url = getUrl(url);
							if (TextUtils.isEmpty(dictName) || TextUtils.isEmpty(url))
							{
								LogMgr.warn(CLASS_TAG, "Missing Value - PlayerUrlDict: " + dictName + " Url: " + url);
							}
							else
							{
								// store the player url under the block's dictionary name
								DictMgr.getInstance().setDictValue(dictName, url);
							}
							
							block.handleEvent(mContext, "invokePlayer");
							return true;
						}
						else
						{
							url = getUrl(url);
							if (TextUtils.isEmpty(url))
							{								
								// An empty chosen URL opens nothing but is still kept out of the
								// WebView.
								return true;
							}
						}
					}

					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Give MP4s a video mime type
					if (url.endsWith(MP4))
					{
						intent.setDataAndType(Uri.parse(url), VIDEO_MP4_MIMETYPE);
					}
					else
					{
						intent.setData(Uri.parse(url));
					}
					mContext.startActivity(intent);
		

					return true;
				}

				// Ordinary URLs return false, so the WebView loads them itself.
				return false;
			}
			return true;
		}

		/**
		 * Get the url to use based on the network connectivity; the second
		 * piece is the high bandwidth url used on wifi
		 */
		private String getUrl(String url)
		{
			// Assumes the URL starts with "player:". Only the first two pipe-separated pieces are
			// used.
			url = url.substring(PLAYER.length(), url.length());
			String defaultUrl = url, highBandwidthUrl = null;
			int index = 1;
			String[] pieces = url.split("\\|");
			for (String piece : pieces)
			{

				if (index == 1)
				{
					defaultUrl = piece;
				}
				else if (index == 2)
				{
					highBandwidthUrl = piece;
					break;
				}

				index++;
			}

			// On Wi-Fi with a non-empty second piece, "player:a.mp4|b.mp4" gives "b.mp4"; off
			// Wi-Fi it gives "a.mp4". An empty first piece always falls back to the second, which
			// may be null.
			if (TextUtils.isEmpty(defaultUrl) == true
					|| (ConnectionChangeReceiver.getConnectivityType() == ConnectivityManager.TYPE_WIFI && (!TextUtils
							.isEmpty(highBandwidthUrl) == true)))
			{
				url = highBandwidthUrl;
			}
			else
			{
				url = defaultUrl;
			}
			return url;
		}

	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning the detector's result leaves unhandled touches to the WebView's own
			// scrolling.
			return gestureDetector.onTouchEvent(event);
		}
	};

	private GestureDetector gestureDetector = null;

	public HtmlController(Block block)
	{
		super(block);
		allowsNavigation = block.allowsNavigation();
		// The detector exists only when navigation or a tap or swipe event needs it; getWebView
		// attaches the touch listener only then.
		if (allowsNavigation || block.handlesEvent("swipeLeft") || block.handlesEvent("swipeRight") || block.handlesEvent("tap"))
		{
			gestureDetector = new GestureDetector(new MyGestureDetector());
		}
	}

	@Override
	public Class getBlockClass()
	{
		return HtmlBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context)
	{
		// Kept for the listeners and for setMarkUp, which create WebViews and fire events later.
		mContext = context;
		View returnView;

		if (allowsNavigation)
		{

			// In navigation mode, the flipper starts empty; its first page is added when
			// refreshView calls setMarkUp(null).
			slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
			slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
			slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
			slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
			flipper = new ViewFlipper(context);
			returnView = flipper;

		}
		else
		{
			mWebView = getWebView(context);
			returnView = mWebView;
		}

		returnView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return returnView;

	}

	@Override
	public void refreshView()
	{		
		if(mWebView != null) {
			setMarkUp(mWebView);
		} else 
		{			
			// An empty flipper gets its first page created in setMarkUp.
			View current = flipper.getCurrentView();
			if(current == null)
			{
				setMarkUp(null);
			} else 
			{
				setMarkUp((WebView) current);
			}
		}
	}

	/**
	 * Sets markup inside the main html webView
	 */
	private void setMarkUp(WebView webView)
	{			
		// First page in navigation mode: it is tagged with the current cursor position, and that
		// position becomes both the lowest and the highest.
		if(webView == null)
		{
			webView = getWebView(mContext);
			mLowestPosition = mHighestPosition = getCurrentPosition();
			webView.setTag(Integer.valueOf(mLowestPosition));
			flipper.addView(webView);
		}
		
		if(LogMgr.isLoggable(Log.INFO))
		{
			LogMgr.info(CLASS_TAG, String.format("Markup: %s", HtmlUtil.forHTML(((HtmlBlock) block).getMarkUp())));
		}
		// Loads empty content before the markup. The asset base URL lets relative paths in the
		// markup resolve to the app's assets.
		webView.loadDataWithBaseURL(null, "", null, "UTF-8", "about:blank");
		webView.loadDataWithBaseURL("file:///android_asset/", ((HtmlBlock) block).getMarkUp(), null, "utf-8",
				"about:blank");
	}

	private WebView getWebView(AppViewControllerActivity context)
	{
		WebView webView = new WebView(context);
		webView.setWebChromeClient(chromeClient);
		// Transparent, so the background set from the block shows through.
		webView.setBackgroundColor(0x00000000);
		setLayoutBackground(context, webView, block);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		if (gestureDetector != null)
		{
			webView.setOnTouchListener(onTouchListener);
		}

		webView.setWebViewClient(webViewClient);
		return webView;
	}

	private int getCurrentPosition()
	{
		QueryResults currentResults = getQueryResults();
		// Position 0 when the data source has no current results.
		return (currentResults != null) ? currentResults.getCursorIndex() : 0;
	}

	private QueryResults getQueryResults()
	{
		QueryMgr qMgr = AppResource.getQueryMgrWithDataSourcePath(block.getNavigationDatasource());
		return qMgr.getCurrentQueryResults();
	}

	/**
	 * Attempts to navigate through the current data source
	 * 
	 * @param previous
	 *            - If the navigation should be previous
	 * @return True if location was actually accessed False otherwise
	 */
	private boolean canFlip(boolean previous)
	{
		// Despite the name, this moves the data source cursor one step and, on success, loads the
		// page for the new position.
		QueryResults queryResults = getQueryResults();
		int initalPosition = queryResults.getCursorIndex();
		int newPosition = (previous) ? initalPosition - 1 : initalPosition + 1;

		// Queries the new position
		boolean flipped;
		queryResults.setCursorIndex(newPosition);
		// If the results do not equal the new query
		// you are not within bounds of data source
		if (initalPosition == queryResults.getCursorIndex())
		{
			flipped = false;
		}
		else
		{
			mCurrentPosition = newPosition;
			// Pages already built for a position are reused; otherwise one is created.
			View returnedWebView = flipper.findViewWithTag(Integer.valueOf(mCurrentPosition));
			if (returnedWebView == null)
			{
				returnedWebView = getWebView(mContext);
				returnedWebView.setTag(Integer.valueOf(mCurrentPosition));
				if (previous)
				{
					// A new page is inserted only past the current range. For example, with pages
					// 2 to 4, moving from 4 to 5 appends page 5 and sets the highest to 5.
					if (mCurrentPosition < mLowestPosition)
					{
						mLowestPosition = mCurrentPosition;
						flipper.addView(returnedWebView, 0);
					}
				}
				else
				{
					if (mCurrentPosition > mHighestPosition)
					{
						mHighestPosition = mCurrentPosition;						
						flipper.addView(returnedWebView, flipper.getChildCount());
					}
				}
			}

			setMarkUp((WebView) returnedWebView);
			flipped = true;
		}

		return flipped;
	}
}
