/*
 * Full-screen activity that shows the current takeover AdView from AdManager above a bottom tab
 * bar. The tab bar holds back and forward arrows, a title, an advertisement label and a Close
 * button. onCreate locks the orientation requested in the intent and detaches the ad view from any
 * earlier parent. It then waits 100 ms before moving the view into a container sized to the screen
 * minus the tab, recording the web view's history position and enabling Close. onResume schedules
 * an automatic finish after five seconds unless the user clicks in the web view. Once per
 * instance, it also starts a background thread that posts an ad-served acknowledgement. Back
 * navigation stops at the page the ad started on; going back further closes the activity.
 */
package com.qualara.android.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class TakeoverActivity extends Activity
	implements AdView.OnDismissListener, AdView.OnWebClickListener {
	
	/**
	 * Default server; a non-blank value stored in the shared preferences below overrides it in
	 * getBaseUri.
	 */
	private static final String BASE_URL = "http://ads.example";

	private static final String URL_PATH_VIDEO_ACK = "/adServed";
	
	private static final long DELAY_TO_CLOSE = 5000; // 5 seconds
	
	/**
	 * Prefix for arrow images, which are loaded through the class loader rather than from Android
	 * resources.
	 */
	private static final String BASE_RES_DIR = "drawable/";
	
	private static final String AD_TEXT = "Advertisement";

	/**
	 * Scales the screen density used as the arrow bitmaps' target density; for example, 240 dpi
	 * gives 360.
	 */
	private static final float DENSITY_MULTIPLIER = 1.5f;

	/**
	 * Tab bar height in dp; at 1.5 px per dp this is 75 px.
	 */
	private static final int TAB_HEIGHT = 50;

	private static final int HTTP_TIMEOUT = 5000; // 5 seconds
	
	private static final String SHARED_PREF_NAME = "rhythm_ad_prefs";
	
	/**
	 * Keeps the acknowledgement to one per activity instance even though onResume runs again after
	 * every pause.
	 */
	private boolean hasBeenAcked = false;
	
	/**
	 * Set by onWebViewClick; the auto-close task checks it before finishing.
	 */
	private boolean hasUserInteracted = false;
	
	private ClassLoader loader;

	private LinearLayout topFrame;
	
	private AdView adView;
	
	private FrameLayout adViewContainer;
	
	private Button closeButton;
	
	private ImageView leftArrow;
	
	private ImageView rightArrow;

	private WebView webView;

	private TimerTask closeTask;
	
	private Timer closeTimer;

	/**
	 * Web history index at the moment the ad was attached; back navigation never goes below it.
	 */
	private int webViewStartHistoryIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loader = getClassLoader();
		
		// A missing extra (-1) or any value other than landscape or portrait closes the activity
		// without setting a result, which leaves Activity's default of RESULT_CANCELED.
		int orientation = getIntent().getIntExtra("REQUESTED_ORIENTATION", -1);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			finish();
			return;
		}

		adView = AdManager.getCurrentTakeoverAd();
		
		if (adView == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// Clicks now load inside the ad's own web view and are reported here, and the banner
			// status listener is cleared so it gets no takeover events.
			adView.setWebclickListener(this);
			adView.setAdStatusListener(null);
			adView.setLoadClicksInWebview(true);
			
			// A view can have only one parent, so the ad view is detached from its old container
			// before it is added to the new one.
			ViewParent vp = adView.getParent();
			if (vp != null) {
				((ViewGroup)vp).removeAllViews();
			}
			
			closeTimer = new Timer();
			topFrame = new LinearLayout(this);
			ViewGroup.LayoutParams topParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			topFrame.setOrientation(LinearLayout.VERTICAL);
			topFrame.setLayoutParams(topParams);
			adViewContainer = new FrameLayout(this);
			final LinearLayout.LayoutParams adFrameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			adFrameParams.weight = 1;
			adViewContainer.setLayoutParams(adFrameParams);
			
			// Postponed so that topFrame has been laid out and getHeight is no longer 0. For
			// example, an 800 px frame at 1.5 px per dp leaves 800 - 75 = 725 px for the ad.
			adViewContainer.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					DisplayMetrics dMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
					float ratioDIPtoPX = TypedValue.applyDimension(
					        TypedValue.COMPLEX_UNIT_DIP, 1, dMetrics);
					
					int allowedAdViewH = topFrame.getHeight() - (int)(TAB_HEIGHT * ratioDIPtoPX);
		
					LinearLayout.LayoutParams newAdFrameParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							allowedAdViewH);
					adFrameParams.weight = 1;
					adViewContainer.setLayoutParams(newAdFrameParams);

					FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					adView.setLayoutParams(adParams);
					adViewContainer.addView(adView);
					
					webView = adView.getWebView();
					// Needs the ad already attached so that getWebView returns the view whose
					// history the arrows and back key use.
					webViewStartHistoryIndex = webView.copyBackForwardList().getCurrentIndex();
					
					enableCloseButton(adView);
				}
			}, 100);
	
			String title = getIntent().getStringExtra("TITLE");
			
			View tabBar = buildTabBar(title);
			
			topFrame.addView(adViewContainer);
			topFrame.addView(tabBar);
			
			setContentView(topFrame);
			
			// RESULT_OK is set as soon as the layout is built, before the ad is attached.
			setResult(RESULT_OK);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the timer thread so a pending auto-close cannot fire after destruction; the ad
		// view is also detached so another parent can take it.
		if (closeTimer != null) {
			closeTimer.cancel();
		}

		if (adView != null) {
			ViewParent vp = adView.getParent();
			if (vp != null) {
				((ViewGroup)vp).removeAllViews();
			}
		}
	}

	/**
	 * Builds a FrameLayout that stacks a centered title block, a right-aligned Close button and
	 * left-aligned arrows. Children added later draw on top, so the arrows sit above the
	 * full-width title layout.
	 */
	private View buildTabBar(String title) {
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		float ratioDIPtoPX = TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 1, dMetrics);
		
		FrameLayout mainTab = new FrameLayout(this);
		FrameLayout.LayoutParams tabParams =
			new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					(int)(TAB_HEIGHT * ratioDIPtoPX));
		tabParams.gravity = Gravity.BOTTOM;
		mainTab.setLayoutParams(tabParams);
		mainTab.setMinimumHeight((int)(TAB_HEIGHT * ratioDIPtoPX));
		
		int startColor = 0xff33333c;
		int centerColor = 0xff585757;
		int endColor = 0x7f747373;

		GradientDrawable bgGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { startColor, centerColor, endColor });
		
		mainTab.setBackgroundDrawable(bgGrad);

		LinearLayout arrowLayout = new LinearLayout(this);
		FrameLayout.LayoutParams alllp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		alllp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		arrowLayout.setLayoutParams(alllp);
		arrowLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		leftArrow = new ImageView(this);
		LinearLayout.LayoutParams leftLP = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		leftArrow.setLayoutParams(leftLP);
		Drawable leftArrowDrawable = getDrawable("ic_menu_back.png", "left_arrow");
		leftArrow.setImageDrawable(leftArrowDrawable);
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		
		rightArrow = new ImageView(this);
		LinearLayout.LayoutParams rightLP = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		rightArrow.setLayoutParams(rightLP);
		Drawable rightArrowDrawable = getDrawable("ic_menu_forward.png", "right_arrow");
		rightArrow.setImageDrawable(rightArrowDrawable);
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goForward();
			}
		});
		
		arrowLayout.addView(leftArrow);
		arrowLayout.addView(rightArrow);

		LinearLayout titleLayout = new LinearLayout(this);
		FrameLayout.LayoutParams lllp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		lllp.gravity = Gravity.CENTER;
		titleLayout.setLayoutParams(lllp);
		titleLayout.setOrientation(LinearLayout.VERTICAL);

		TextView tvTitle = new TextView(this);
		tvTitle.setText(title);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTitle.setLayoutParams(titleParams);
		tvTitle.setGravity(Gravity.CENTER);

		TextView tvAd = new TextView(this);
		tvAd.setText(AD_TEXT);
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvAd.setLayoutParams(adParams);
		tvAd.setGravity(Gravity.CENTER);

		titleLayout.addView(tvTitle);
		titleLayout.addView(tvAd);
		
		closeButton = new Button(this);
		FrameLayout.LayoutParams blp =
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						(int)(40 * ratioDIPtoPX));
		blp.gravity = Gravity.RIGHT;
		blp.topMargin = (int)(5 * ratioDIPtoPX);
		closeButton.setLayoutParams(blp);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancels the pending auto-close before finishing on a manual close.
				if (closeTask != null) {
					closeTask.cancel();
				}
				finish();
			}
		});
		// Stays disabled until the delayed setup has placed the ad.
		closeButton.setEnabled(false);
		mainTab.addView(titleLayout);
		mainTab.addView(closeButton);
		mainTab.addView(arrowLayout);
		
		return mainTab;
	}

	/**
	 * Reads a PNG from the class path, closing the stream even if decoding yields nothing, and
	 * sets the target density to the display dpi times 1.5.
	 */
	private Drawable getDrawable(String filename, String name) {
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

		InputStream is = loader.getResourceAsStream(BASE_RES_DIR + filename);
		BitmapDrawable bmpD = new BitmapDrawable(is);
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		bmpD.setTargetDensity((int)(dMetrics.densityDpi * DENSITY_MULTIPLIER));
		return bmpD;
	}

	/**
	 * Enables Close, or polls every 100 ms on the given view's handler until the button exists.
	 */
	private void enableCloseButton(final View v) {
		if (closeButton != null) {
			closeButton.setEnabled(true);
		} else {
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					enableCloseButton(v);
				}
			}, 100);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// A new task is scheduled on each resume. It finishes the activity five seconds later
		// unless the user has clicked in the web view, and onWebViewClick cancels it.
		closeTask = new TimerTask() {
			@Override
			public void run() {
				if (!hasUserInteracted) {
					finish();
				}
			}
		};
		closeTimer.schedule(closeTask, DELAY_TO_CLOSE);
		
		// The instance is marked as acknowledged even when the ids are missing, so a missing id is
		// never retried.
		if (!hasBeenAcked) {
			String adid = getIntent().getStringExtra("AD_ID");
			String requestId = getIntent().getStringExtra("REQUEST_ID");
			if (adid != null && requestId != null) {
				Thread t = new Thread(new AdAcker(requestId, adid, this));
				t.start();
			}
			hasBeenAcked = true;
		}
	}
	
	@Override
	public void onDismiss() {
		finish();
	}
	
	/**
	 * Built on the UI thread, where the HTTP client and headers are created, then run once on its
	 * own thread to post the served notice.
	 */
	private class AdAcker implements Runnable {
		String requestId;
		String adId;
		HttpClient client;

		public AdAcker(String rid, String aid, Context ctx) {
			requestId = rid;
			adId = aid;
			client = createHttpClient(ctx);
		}
		
	    private HttpClient createHttpClient(Context ctx) {
	        HttpParams params = new BasicHttpParams();
	        
	        HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
	        HttpConnectionParams.setStaleCheckingEnabled(params, false);
	
	        HttpClientParams.setAuthenticating(params, false);
	        HttpClientParams.setRedirecting(params, true);
	
	        SchemeRegistry sr = new SchemeRegistry();
	        sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        sr.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	        
	        ClientConnectionManager mgr = new ThreadSafeClientConnManager(params, sr);
	
	        AbstractHttpClient c = new DefaultHttpClient(mgr, params);
	        final Header mUaHeader = new BasicHeader("User-Agent", buildUserAgent());
	        final Header mUserHeader = new BasicHeader("user", buildUser(ctx));
	        // Adds the device user header and user agent to every request this client sends.
	        c.addRequestInterceptor(new HttpRequestInterceptor() {
				@Override
				public void process(HttpRequest request, HttpContext context) {
					request.addHeader(mUserHeader);
					request.addHeader(mUaHeader);
				}
			});
	        return (HttpClient)c;
	    }
	    
	    /**
	     * Returns "DROID" plus the Android id, "DROIDemulator" when the id is blank, and
	     * "DROIDunknown" when reading the id throws a SecurityException.
	     */
	    private String buildUser(Context ctx) {
	    	String s = "DROIDunknown";
	    	try {
	    		String id = android.provider.Settings.System.getString(ctx.getContentResolver(),
	    		            android.provider.Settings.System.ANDROID_ID);

	    		// Emulators report no id
	            if (id == null || id.trim().length() == 0) {
	            	id = "emulator";
	            }
	            s = "DROID" + id;
	    	} catch (SecurityException se) {
	    	}
	    	return s;
	    }
		
		/**
		 * Hyphen-separated: a fixed prefix, then the app id (or a fixed value in test mode),
		 * "Android " plus the device model, the OS release, and the SDK version number.
		 */
		private String buildUserAgent() {
			StringBuilder uaBuilder = new StringBuilder();
	
			uaBuilder.append("RhythmDisplaySDK-");
			if (adView.inTestMode()) {
				uaBuilder.append('5');
				uaBuilder.append('5');
			} else {
				uaBuilder.append(AdManager.getAppId());
			}
			uaBuilder.append('-');
			uaBuilder.append("Android ");
			uaBuilder.append(Build.MODEL);
			uaBuilder.append("-");
			uaBuilder.append(Build.VERSION.RELEASE);
			uaBuilder.append("-");
			uaBuilder.append(AdManager.getVersionString());

			return uaBuilder.toString();
		}
		
		private String getBaseUri() {
			String uri = BASE_URL;
			try {
				SharedPreferences sPrefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
				if (sPrefs != null) {
		    		String urlCandidate = sPrefs.getString("RHYTHM_DISPLAY_AD_BASE_URL", null);
		    		if (urlCandidate != null && !urlCandidate.trim().equals("")) {
		    			uri = urlCandidate;
		    		}
				}
			} catch (Exception e) {
				
			}
			if (uri.endsWith("/")) {
				uri = uri.substring(0, uri.length() - 1);
			}
			if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
				uri = "http://" + uri;
			}
			return uri;
		}
	    
		/**
		 * Sends one POST carrying everything as query parameters; requestId and id are
		 * URL-encoded, and completed is sent as "100.0".
		 */
		@Override
		public void run() {
			HttpEntity entity = null;
			try {
				String appid = "55";
				if (!adView.inTestMode()) {
					appid = AdManager.getAppId();
				}

				StringBuilder sb = new StringBuilder();
				sb
					.append(getBaseUri())
					.append(URL_PATH_VIDEO_ACK)
					.append("?requestId=")
					.append(URLEncoder.encode(requestId, "UTF-8"))
					.append("&id=")
					.append(URLEncoder.encode(adId, "UTF-8"))
					.append("&channel=interstitial")
					.append("&completed=")
					.append(Double.toString(100))
					.append("&appId=")
					.append(appid)
					.append("&v=2");
				HttpPost request = new HttpPost(sb.toString());
				HttpResponse resp = client.execute(request);
				entity = resp.getEntity();
	
				System.err.println("ad acked: " + sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Always runs: consuming the entity releases the connection, then the manager is
				// shut down because this client is used for a single request.
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (Exception e) {
					}
				}
				client.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Allows going back only above the recorded start index: with a start of 2, one link click
	 * gives 3 and returns true, and going back to 2 returns false.
	 */
	private boolean webViewCanGoBack() {
		WebBackForwardList webList = webView.copyBackForwardList();
		int currentIndex = webList.getCurrentIndex();
		
		return (currentIndex > webViewStartHistoryIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasBeenHandled = false;
		// The back key is always consumed: it steps back in the web view when possible, and
		// otherwise closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webViewCanGoBack()) {
				webView.goBack();
				hasBeenHandled = true;
			} else {
				finish();
				hasBeenHandled = true;
			}
		} else {
			hasBeenHandled = super.onKeyDown(keyCode, event);
		}

		return hasBeenHandled;
	}
	
	private void goBack() {
		if (webViewCanGoBack()) {
			webView.goBack();
		}
	}
	
	/**
	 * Forward uses the web view's own check, since every forward entry lies above the start index.
	 */
	private void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * Any click inside the ad's web view stops the automatic close for the rest of this visit.
	 */
	@Override
	public void onWebViewClick() {
		hasUserInteracted = true;
		if (closeTask != null) {
			closeTask.cancel();
		}
	}
}
