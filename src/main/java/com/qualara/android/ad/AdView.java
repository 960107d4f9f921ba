/*
 * Shows one ad inside a FrameLayout that stacks an embedded WebView under a translucent click
 * overlay. refreshAd builds a request URL and runs an AdGetter on a shared thread pool; the
 * response is parsed as HTML or XML and posted to the UI thread through postHandler, where the
 * WebView loads it and onPageFinished reports success. Impressions and clicks are sent as POST
 * pings by AdAcker, guarded by flags under ACK_LOCK. Clicks are taken over by AdClickHandler,
 * which follows redirects itself with the shared client. Takeover mode preloads an interstitial
 * through setupNewTakeover, and it must finish loading before startTakeover opens
 * TakeoverActivity.
 */
package com.qualara.android.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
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
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <code>AdView</code> is the main class for displaying a Rhythm Display Ad.
 * The method for displaying ads is refreshAd().
 * This loads a new ad, and once failures or success are determined will notify
 * the creator via the AdStatusListener.  If a refresh interval is set, the ad
 * is reloaded periodically.
 */
public final class AdView extends FrameLayout {
	/**
	 * Action codes handed to loggingWrapper, which forwards them to sendLoggingStat as the first
	 * data field.
	 */
	private static final String AD_ACTION_AD_REQ_RETURNED_AD = "1";
	private static final String AD_ACTION_AD_REQ_RETURNED_NO_AD = "2";
	private static final String AD_ACTION_AD_SHOWN = "3";
	private static final String AD_ACTION_AD_CLICKED = "4";
	private static final String AD_ACTION_REQUEST_FAILED = "5";
	
	/**
	 * Provider value passed by loggingWrapper for banner and badge events; interstitial events
	 * pass null in its place.
	 */
	private static final String AD_PROVIDER_RHYTHM = "1";
	
	
    private static final int ARBITRARY_EVENT = 2;

    /**
     * Click types sent as the action query parameter of a click ping; handleJavascriptMethod
     * passes one of them for each in-ad command it handles.
     */
    private static final int CLICK_TYPE_TO_WEB = 10;
    private static final int CLICK_TYPE_TO_CALL = 11;
    private static final int CLICK_TYPE_TO_VIDEO = 12;
    private static final int CLICK_TYPE_TO_AUDIO = 13;
    private static final int CLICK_TYPE_TO_MARKET = 14;
    private static final int CLICK_TYPE_TO_MAP = 15;
    private static final int CLICK_TYPE_TO_EMAIL = 16;

    /**
     * Values of the adtype XML attribute, matched case-insensitively by parseOutAttributes.
     */
    private static final String AD_TYPE_BANNER = "banner";
    private static final String AD_TYPE_INTERSTITIAL = "interstitial";
    private static final String AD_TYPE_APP_LAUNCH = "applaunch";
    private static final String AD_TYPE_BADGE = "badge";
    
    /**
     * Public type ids. adType never holds AD_TYPE_ID_APP_LAUNCH: both setAdType and
     * parseOutAttributes store it as AD_TYPE_ID_INTERSTITIAL and set bIsAppLaunch.
     */
    public static final int AD_TYPE_ID_BANNER = 1;
    public static final int AD_TYPE_ID_INTERSTITIAL = 2;
    public static final int AD_TYPE_ID_BADGE = 3;
    public static final int AD_TYPE_ID_APP_LAUNCH = 4;
    
    /**
     * Negative codes reported through onLoadError. The same callback can also receive a non-200
     * HTTP status from AdGetter or a WebView error code from onReceivedError, so callers see codes
     * from all three sources.
     */
    public static final int ERROR_CODE_IN_AIRPLANE_MODE = -1;
    public static final int ERROR_CODE_CONNECTION_ERROR = -2;
    public static final int ERROR_CODE_PARSE_ERROR = -3;
    
    /**
     * Logging category codes, one per ad type, picked by loggingWrapper.
     */
    private static final int CODE_BANNER_AD_ACTION = 200;
    private static final int CODE_INTERSTISIAL_AD_ACTION = 201;
    private static final int CODE_BADGE_AD_ACTION = 202;
    
    /**
     * Banner size in dp, turned into pixels with ratioDIPtoPX; at a density of 1.5 the banner is
     * 480 by 75 pixels.
     */
    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 50;
    
    /**
     * Milliseconds, used by createHttpClient for both the connect timeout and the socket read
     * timeout.
     */
    private static final int HTTP_TIMEOUT = 5000;
    
    /**
     * App id sent in place of AdManager's id whenever bTestMode is set, which also lets requests
     * go out when no app id has been set.
     */
    private static final String TEST_MODE_APP_ID = "55";

    /**
     * Intent extra keys read by TakeoverActivity and MediaPlayerActivity when this view starts
     * them.
     */
    private static final String INTENT_EXTRA_URL = "AD_URL";
    private static final String INTENT_EXTRA_ID = "AD_ID";
    private static final String INTENT_EXTRA_ORIENTATION = "REQUESTED_ORIENTATION";
    private static final String INTENT_EXTRA_MEDIA_TYPE = "MEDIA_TYPE";
    private static final String INTENT_EXTRA_MEDIA_URL = "MEDIA_URL";
    private static final String INTENT_EXTRA_REQUEST_ID = "REQUEST_ID";
    private static final String INTENT_EXTRA_TITLE = "TITLE";
    
    private static final int MEDIA_TYPE_VIDEO = 1;
    private static final int MEDIA_TYPE_AUDIO = 2;

    private static final int DISMISS_AD = 3;

    // Set default the Rhythm base URI here
    private static final String BASE_URL = "http://adserver.example";


    /**
     * Paths appended to the base URI for ad requests and for the click and impression pings.
     */
    private static final String PAGE_ADS = "/getAds";
    private static final String URL_PATH_AD_CLICK = "/adClicked";
    private static final String URL_PATH_VIDEO_ACK = "/adServed";
    private static final String URL_PATH_ACTIVITY_LOG = "/asyncContent/a";

    private static final String TAG = "Rhythm SDK";
    
    /**
     * SharedPreferences file that getBaseUri reads to override the default server URI.
     */
    private static final String SHARED_PREF_NAME = "rhythm_ad_prefs";
    
    /**
     * XML attribute names, looked up under the app's own resource namespace in parseOutAttributes.
     */
    private static final String ATTR_BACKGROUND_COLOR = "background_color";
    private static final String ATTR_GONE_WITHOUT_AD = "gone_without_ad";
    private static final String ATTR_INTERVAL = "refresh_interval";
    private static final String ATTR_TYPE = "adtype";
    private static final String ATTR_TESTING = "testing_mode";
    
    // Listener so user can see when the ad is ready
    private AdManager.AdStatusListener listener;
    /**
     * Set by setupNewTakeover and told about takeover setup results, separate from the ordinary
     * AdStatusListener.
     */
    private AdManager.TakeoverStatusListener takeoverListener;

    // App and ad data holders
    private String adid;
    /**
     * requestId and adid must both be non-null for sendAck to send anything. Each new request
     * clears them, and HTML responses leave them null, so HTML ads never produce pings.
     */
    private String requestId;
    private String title;
    /**
     * Filled lazily by buildRequestUri on the first request and reused afterwards; AdAcker calls
     * getBaseUri afresh for every ping.
     */
    private String baseUri;

    // The WebView in which we'll load the ad
    private WebView webView;

    // Are we waiting on the refresh timer?
    private boolean waitingOnRefresh;
    /**
     * Posted with a delay by refreshAdInt and calls refreshAdInt again when it runs, so refreshes
     * chain. It is removed on detach and posted again on attach.
     */
    private Runnable refreshRunnable;

    // How often we refresh the ad in Ms
    private int refreshInterval;

    // Various parameters to store
    private boolean bTestMode;
    private boolean bGoneWithoutAd;
    private int backgroundColor;
    private int adType;
    
    /**
     * Built once in initialize from the device id, then added unchanged to every request by
     * addHeaders.
     */
    private Header mUserHeader;
    /**
     * Created in initialize, so it posts to the looper of the thread that builds the view. All UI
     * work started from pool threads goes through it.
     */
    private Handler postHandler;

    static private Header mAcceptEncodingHdr = new BasicHeader("Accept-Encoding", "gzip");
    /**
     * Guarded by ACK_LOCK. refreshSuccess sets it false, the first shown event sets it true, and
     * failures or empty responses set it true so that no shown event is logged for a request with
     * nothing to show.
     */
    private boolean bHasAdBeenAcked;
    /**
     * Allows at most one click ping per loaded ad; refreshSuccess clears it for the next ad.
     */
    private boolean bHasClickBeenAcked;

    /**
     * Set when a request starts and cleared by every outcome path, so a second refresh or takeover
     * setup cannot start while one is in flight.
     */
    private boolean bOutstandingAdRequest;

    /**
     * One client shared by all AdViews in the process. It is created without redirect following,
     * so AdClickHandler sees 3xx responses and reads their Location header itself.
     */
    static private HttpClient mHttpClient;

    static private final Object ACK_LOCK = new Object();
    static private final Object TAKEOVER_LOCK = new Object();
    
    /**
     * Cached pool shared by all instances; it runs AdGetter, AdClickHandler and AdAcker tasks,
     * adding threads as needed.
     */
    static private ExecutorService threadPool = Executors.newCachedThreadPool();
    
    /**
     * Set once takeover ad details arrive. From then on setAdStatusListener ignores callers,
     * onPageFinished skips checkForAck, and startTakeover is allowed to run.
     */
    private boolean bIsTakeover;
    /**
     * True only after a takeover page has finished loading, through the internal listener's
     * onAdReady. startTakeover resets it, so each setup can be started once.
     */
    private boolean takeoverSetupComplete;
    private int takeoverOrientation;
    
    private OnDismissListener dismissListener;
    private OnWebClickListener webclickListener;
    
    /**
     * Start time in milliseconds of the first AdView built in the process. getSendableLogString
     * puts it into every log line, so all views share one session id.
     */
    private static long loggingSession;

    private boolean bIsAppLaunch;
    
    private boolean loadClicksInWebview;
    /**
     * The click currently being handled. A new click is handed to a handler only when this one is
     * null or no longer in use; other clicks are dropped.
     */
    private AdClickHandler currentClickHandler;
    private ImageView clickOverlay;

    /**
     * Pixels per dp for the default display, for example 2.0 on a 320 dpi screen.
     */
    private float ratioDIPtoPX;

    /**
     * Code-built views pass null attributes, so the defaults from setDefaultValues stay in force.
     */
    public AdView(Context context) {
        super(context);
        initialize(null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    /**
     * Static and synchronized, so views built at the same moment create only one shared client.
     */
    private static synchronized void setupHttpClient(Context ctx) {
        if(mHttpClient == null) {
            mHttpClient = createHttpClient(ctx, false);
        }
    }

    /**
     * Counts an impression on the first draw after a successful load, racing checkForAck;
     * whichever takes ACK_LOCK first logs it and sets the flag. Only interstitials send the
     * impression ping, while banners and badges are only logged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
		//log the show event, but only if we haven't already logged our impression
		try {
			synchronized(ACK_LOCK) {
				if(!bHasAdBeenAcked) {
					// logging stuff
					loggingWrapper(AD_ACTION_AD_SHOWN);
					
					if(adType != AD_TYPE_ID_BANNER && adType != AD_TYPE_ID_BADGE) {
						sendAck(false);
					}
					
					bHasAdBeenAcked = true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Defaults must be set before the attributes are parsed so XML values can override them. Both
     * must come before the WebView is built, because its size, visibility, background and scale
     * depend on adType, bGoneWithoutAd and backgroundColor.
     */
    private void initialize(AttributeSet attrs) {
    	postHandler = new Handler();
        waitingOnRefresh = false;
        // buildUser needs getContext, which is available once the super constructor has run.
        mUserHeader = new BasicHeader("user", buildUser());
        setDefaultValues();
        parseOutAttributes(attrs);
        
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wManager.getDefaultDisplay().getMetrics(metrics);
        // Converting 1 dp gives the display density used for every dp-to-pixel conversion here.
        ratioDIPtoPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);

        // Setup logging
        if(loggingSession == 0) loggingSession = System.currentTimeMillis();

        // Shared client that does not follow redirects
        setupHttpClient(getContext());

        // Create the WebView in which we'll load the ad
        webView = new WebView(getContext());
        // Banners get a fixed 320 by 50 dp box, centred; every other type fills the parent. At
        // density 2.0 the banner is 640 by 100 pixels.
        LayoutParams lp = new LayoutParams(adType == AD_TYPE_ID_BANNER ? (int)(ratioDIPtoPX * BANNER_WIDTH) : LayoutParams.FILL_PARENT, adType == AD_TYPE_ID_BANNER ? (int)(ratioDIPtoPX * BANNER_HEIGHT) : LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        webView.setLayoutParams(lp);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // With gone_without_ad the WebView stays hidden until refreshSuccess makes it visible.
        if (bGoneWithoutAd) {
            webView.setVisibility(View.GONE);
        }
        webView.setBackgroundColor(backgroundColor);
        if(adType == AD_TYPE_ID_BANNER) {
        	// Initial scale is a percentage. For banners it is scaled by density, so 320-wide
        	// content fills the 320 dp box; at density 1.5 the value is 150. Other types use 100.
        	webView.setInitialScale((int)(100 * ratioDIPtoPX));
        } else {
        	webView.setInitialScale(100);
        }
        // Keeps the ad WebView from taking focus when the layout is shown.
        webView.getSettings().setNeedInitialFocus(false);
        addView(webView);
        
        // The overlay is added after the WebView so it is drawn above it. It has the same size and
        // stays GONE until a click shows it.
        ColorDrawable cd = new ColorDrawable(0x66000000);
        clickOverlay = new ImageView(getContext());
        LayoutParams lp2 = new LayoutParams(adType == AD_TYPE_ID_BANNER ? (int)(ratioDIPtoPX * BANNER_WIDTH) : LayoutParams.FILL_PARENT, adType == AD_TYPE_ID_BANNER ? (int)(ratioDIPtoPX * BANNER_HEIGHT) : LayoutParams.FILL_PARENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        clickOverlay.setLayoutParams(lp2);
        clickOverlay.setVisibility(View.GONE);
        clickOverlay.setImageDrawable(cd);
        addView(clickOverlay);
    }

    // Sets default attributes
    private void setDefaultValues() {
        backgroundColor = Color.WHITE;
        bGoneWithoutAd = false;
        refreshInterval = 0;
        bTestMode = false;
        adType = AD_TYPE_ID_BANNER;
        bIsAppLaunch = false;
        bIsTakeover = false;
        loadClicksInWebview = false;
    }

    
    /**
     * Sets the AdStatusListener in order to recieve notifications on ad load, ad error, etc. Does nothing if the ad is set to be a takeover
     */
    public void setAdStatusListener(AdManager.AdStatusListener listener) {
    	// After a takeover is set up, setupTakeoverInt owns the listener and uses it to drive the
    	// takeover callbacks, so a caller's listener is not allowed to replace it.
    	if(!bIsTakeover) {
    		this.listener = listener;
    	}
    }

    
    /*
     * Enables user feedback on an ad click, the ad is tinted with transparent black
     */
    private void showClickOverlay() {
		// Called from a posted runnable when a click starts; AdClickHandler.finish and
		// refreshSuccess hide it again.
		clickOverlay.setVisibility(VISIBLE);
		invalidate();    	
    }
    
    
    /*
     * Disables user feedback on ad click, the ad is tinted with transparent black
     */
    private void hideClickOverlay() {
		clickOverlay.setVisibility(GONE);
		invalidate();    	
    }
    
    
    /**
     * Rebuilds the layout params of both children with the same size rule as initialize, so a
     * change of ad type resizes the view; the null checks cover calls made before the children
     * exist.
     */
    private void updateHeight() {
    	if(webView != null) {
	        LayoutParams lp = new LayoutParams(adType == AD_TYPE_ID_BANNER ? (int)(ratioDIPtoPX * BANNER_WIDTH) : LayoutParams.FILL_PARENT, adType == AD_TYPE_ID_BANNER ? (int)(ratioDIPtoPX * BANNER_HEIGHT) : LayoutParams.FILL_PARENT);
	        lp.gravity = Gravity.CENTER_HORIZONTAL;
	        webView.setLayoutParams(lp);
    	}
    	if(clickOverlay != null) {
	        LayoutParams lp2 = new LayoutParams(adType == AD_TYPE_ID_BANNER ? (int)(ratioDIPtoPX * BANNER_WIDTH) : LayoutParams.FILL_PARENT, adType == AD_TYPE_ID_BANNER ? (int)(ratioDIPtoPX * BANNER_HEIGHT) : LayoutParams.FILL_PARENT);
	        lp2.gravity = Gravity.CENTER_HORIZONTAL;
	        clickOverlay.setLayoutParams(lp2);
    	}
    }

    
    /**
     * Sets the ad type, should be one of the AD_TYPE_ID_* constants on this class
     */
    public void setAdType(int adType) {
    	// The app-launch flag is cleared first, so any id other than AD_TYPE_ID_APP_LAUNCH turns
    	// it off. An unknown id such as 7 leaves adType unchanged and skips the resize, but still
    	// clears the flag.
    	bIsAppLaunch = false;
    	if(adType == AD_TYPE_ID_APP_LAUNCH) {
    		this.adType = AD_TYPE_ID_INTERSTITIAL;
    		bIsAppLaunch = true;
    		updateHeight();
    	} else {
			// Only the three stored ids are accepted; there is no default branch.
			switch(adType) {
				case AD_TYPE_ID_BANNER:
				case AD_TYPE_ID_BADGE:
				case AD_TYPE_ID_INTERSTITIAL:
					this.adType = adType;
					updateHeight();
			}
    	}
    }

    
    /**
     * Fetch the type of the AdView
     */
    public int getAdType() {
    	return adType;
    }
    

    /**
     * Should the clicks be loaded in the embedded WebView, or should the device's default handling be used?
     * default false
     */
    protected void setLoadClicksInWebview(boolean loadClicksInWebview) {
		this.loadClicksInWebview = loadClicksInWebview;
	}

	
    // Load up the attributes set in XML
    private void parseOutAttributes(AttributeSet attrs) {
        // Without attributes, as in the one-argument constructor, every field keeps its default.
        if (attrs != null) {
            // Custom attributes are read from the namespace built from the app's package name, so
            // layouts must declare them under that namespace.
            String namespace = "http://schemas.android.com/apk/res/" + getContext().getPackageName();
            String adtypeAttr = attrs.getAttributeValue(namespace, AdView.ATTR_TYPE);
            // A missing or unrecognised adtype falls back to banner; applaunch becomes an
            // interstitial with bIsAppLaunch set.
            if(adtypeAttr != null) {
            	if(adtypeAttr.equalsIgnoreCase(AdView.AD_TYPE_BADGE)) {
            		adType = AdView.AD_TYPE_ID_BADGE;
            	} else if(adtypeAttr.equalsIgnoreCase(AdView.AD_TYPE_BANNER)) {
            		adType = AdView.AD_TYPE_ID_BANNER;
            	} else if(adtypeAttr.equalsIgnoreCase(AdView.AD_TYPE_INTERSTITIAL)) {
            		adType = AdView.AD_TYPE_ID_INTERSTITIAL;
            	} else if(adtypeAttr.equalsIgnoreCase(AdView.AD_TYPE_APP_LAUNCH)) {
            		adType = AdView.AD_TYPE_ID_INTERSTITIAL;
            		bIsAppLaunch = true;
            	} else {
            		adType = AdView.AD_TYPE_ID_BANNER;
            	}
            } else {
            	adType = AdView.AD_TYPE_ID_BANNER;
            }
        	bTestMode = attrs.getAttributeBooleanValue(namespace, AdView.ATTR_TESTING, false);
        	// Refresh interval in milliseconds; 0, the default, turns off automatic refresh.
        	refreshInterval = attrs.getAttributeIntValue(namespace, AdView.ATTR_INTERVAL, 0);
            backgroundColor = attrs.getAttributeIntValue(namespace, AdView.ATTR_BACKGROUND_COLOR, Color.WHITE);
            bGoneWithoutAd = attrs.getAttributeBooleanValue(namespace, AdView.ATTR_GONE_WITHOUT_AD, false);
        }
    }

  
    /**
     * Starts the AdView loading a new ad, see the description of the class for more details on the details of the load 
     */
    public void refreshAd() {
    	// Null targeting means the request carries no t parameter unless the app-launch marker is
    	// added.
    	refreshAd(null);
    }
  
    
    /**
     * Set the backgroundColor, best used in XML
     */
    @Override
    public void setBackgroundColor(int color) {
        // Updates the stored value, the frame and the WebView together, so failed or hidden ads
        // show the same colour behind them.
        backgroundColor = color;
        super.setBackgroundColor(backgroundColor);
        webView.setBackgroundColor(color);
    }
   
    
    /*
     * Is the device in airplane mode, and should thus not make httprequests?
     */
    private boolean isInAirplaneMode() {
    	// Reads the system airplane-mode setting, treating a missing value as 0 (off) and any
    	// non-zero value as on.
    	return (Settings.System.getInt(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);	
    }

    
    /*
     * Perform the actual load of the ad, including setting up Runnables to track when the object can be shown
     * Assumes that the calling thread has locked this instance of AdView
     */
    private synchronized void refreshAdInt(final String targeting) {
        // Test mode may run without an app id because TEST_MODE_APP_ID is sent in its place.
        if (AdManager.getAppId() == null && !bTestMode) {
            // You forgot to set the AppId
            Log.e(TAG, "Error: AppId not set; please use AdManager.setAppId()");
            Toast.makeText(getContext(), "Error: AppId not set", Toast.LENGTH_SHORT).show();
        } else if(isInAirplaneMode()) {
        	// If we are in airplane mode, then we shouldn't try to make http requests...
            Log.e(TAG, "Error: Cannot get ads while in airplane mode");
            // Listeners get ERROR_CODE_IN_AIRPLANE_MODE without any network request being made.
            refreshFails(ERROR_CODE_IN_AIRPLANE_MODE);
        } else {
            
        	// Or lock-less variable here
            if (!bOutstandingAdRequest) {

                // Cleared here and set again just below when an interval is configured.
                waitingOnRefresh = false;
                // Clearing the previous ad's ids keeps pings for the old ad from being sent with
                // the new request.
                adid = null;
                requestId = null;
                title = null;
                bOutstandingAdRequest = true;
                
                
                
                // Portrait is passed in, but buildRequestUri reads orientation only for
                // interstitials, which then always ask for portrait dimensions; for example a 800
                // by 480 landscape screen requests w=480 and h=800.
                String requestUri = buildRequestUri(targeting, Configuration.ORIENTATION_PORTRAIT);
        		// AdGetter runs on the pool, so these callbacks run on a worker thread; the
        		// methods they call post any UI work through postHandler.
        		threadPool.submit(new AdGetter(requestUri, mHttpClient) {
        			
					@Override
					public void onFails(int errorCode) {
						refreshFails(errorCode);
					}
					
					@Override
					public void onHasNoAd() {
						refreshHasNoAd();
					}
					
					@Override
					public void onGotAdDetails(String html, String ctype, String encoding) {
						gotAdDetails(html, ctype, encoding);
					}
					
					@Override
					public void onGotAdDetails(String reqId, String title, String url, String id) {
						gotAdDetails(reqId, title, url, id);
					}
				});

            }
            
            // The timer is re-armed on every call that gets past the app-id and airplane checks,
            // even when no new request was started because one was in flight; with an interval of
            // 30000 the next refresh runs 30 seconds later.
            if (refreshInterval > 0) {
            	// This runnable sets up auto-refresh
                waitingOnRefresh = true;
                refreshRunnable = new Runnable() {
                    public void run() {
                        // If they haven't stopped refresh since the original 
                        // request, fire new request
                        if (refreshInterval > 0) {
                        	refreshAdInt(targeting);
                        }
                    }
                };
                postHandler.postDelayed(refreshRunnable, refreshInterval);
            }
        }
    }
    
    
    /**
     * Starts the AdView loading a new ad, see the description of the class for more details on the details of the load 
     * @param s targeting/"zone" to request an ad from --- This is matched against targeting parameters inside of Rhythm's tools
     */
    public synchronized void refreshAd(String s) {
        // Don't refresh ads while waiting on the refresh timer after initial call
    	if (refreshInterval <= 0 || !waitingOnRefresh) {
            // Manual calls are dropped while a timed refresh is pending. With an interval of
            // 30000, a second refreshAd within those 30 seconds does nothing; with an interval of
            // 0 every call goes through.
            refreshAdInt(s);
        }
    }


    // Base URI, overridable through shared preferences; failures fall back to the default
    private String getBaseUri() {
    	Context ctx = getContext();
    	String uri = AdView.BASE_URL;
    	
        // Any exception while reading preferences is ignored and the default is kept.
        try {
	    	SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
	    	String uriTmp = prefs.getString("RHYTHM_DISPLAY_AD_BASE_URL", null);
	    	if(uriTmp != null && !uriTmp.trim().equals("")) {
	    		uri = uriTmp; 
	    	}
        } catch (Exception e) {
        }
        
    	// Only one trailing slash is removed, so a value ending in // keeps one slash.
    	if (uri.endsWith("/")) {
    		uri = uri.substring(0, uri.length() - 1);
    	}
    	
    	if(!uri.startsWith("http://") && !uri.startsWith("https://")) {
    		uri = "http://" + uri;
    	}
    	
    	return uri;
    }
    
    
    /*
     * Add the needed headers to the request
     */
    private void addHeaders(HttpRequest hreq) {

        // Setup User-Agent stuff
        Header mUaHeader = new BasicHeader("User-Agent", buildUserAgent());
        // The User-Agent is rebuilt per request, so changes to test mode or the app id show up at
        // once; the user header was fixed at construction.
        hreq.addHeader(mUaHeader);
		hreq.addHeader(mUserHeader);
    }
    
    /*
     * The meat of building an ad request url.
     * It handles takeovers, interstitials, and normal banner ads as well
     */
    private String buildRequestUri(String zone, int orientation) {
        // The URL is built from the base URI, PAGE_ADS and the app id, then channel parameters
        // chosen by type, then a comma-joined t parameter. A banner with zone news on a
        // 480-pixel-wide screen at density 1.5 gives
        // ?appId=ID&channel=banner&delivery=html&w=480&h=75&t=news.
        StringBuilder reqBuilder = new StringBuilder();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wManager.getDefaultDisplay().getMetrics(metrics);
        
        // Cached on first use, so later preference changes do not affect this view's ad requests.
        if (baseUri == null) {
            baseUri = getBaseUri();
        }

        // Collect targeting stuff---in this case the zone name if there is one
        ArrayList<String> targetingParams = new ArrayList<String>();
        // The zone comes first and the app-launch marker after it, so both together give
        // zone,applaunch.
        if (zone != null) {
        	targetingParams.add(zone);
        }
        
        // Basic uri and app id
        reqBuilder.append(baseUri).append(AdView.PAGE_ADS)
                        .append("?appId=");
        if (bTestMode) {
            reqBuilder.append(AdView.TEST_MODE_APP_ID);
        } else {
            // Both callers turn away a null app id outside test mode before reaching here.
            reqBuilder.append(AdManager.getAppId());
        }
        
        // Badges send no size parameters; the server gets only the banner channel and the badge
        // spot type.
        if(adType == AdView.AD_TYPE_ID_BADGE) {
	        reqBuilder.append("&channel=").append("banner");
	        reqBuilder.append("&spotType=").append("badge");
	        reqBuilder.append("&delivery=").append("html");
        } else if(adType == AdView.AD_TYPE_ID_BANNER) {
	        reqBuilder.append("&channel=").append("banner");
	        reqBuilder.append("&delivery=").append("html");
	    	// Banner width is the full screen width in pixels, and height is 50 dp in pixels.
	    	reqBuilder.append("&w=").append(metrics.widthPixels);
	        reqBuilder.append("&h=").append((int)(ratioDIPtoPX * BANNER_HEIGHT));
        } else if(adType == AdView.AD_TYPE_ID_INTERSTITIAL) {
        	// App-launch interstitials are marked through the targeting list, not through the
        	// channel.
        	if(bIsAppLaunch) {
        		targetingParams.add(AdView.AD_TYPE_APP_LAUNCH);
        	}
        	
        	// Adds the orientation and width/height if relevant
        	reqBuilder.append("&channel=").append("interstitial");
	        
        	int pWdith;
	        int pHeight;
	        // pWdith and pHeight hold the screen size as it would be in portrait: in landscape,
	        // metrics of 800 by 480 become pWdith 480 and pHeight 800.
	        if(this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	pWdith = metrics.widthPixels;
	        	pHeight = metrics.heightPixels;
	        } else {
	        	pWdith = metrics.heightPixels;
	        	pHeight = metrics.widthPixels;
	        }
        	
        	// -1 means the current screen dimensions are used as they are
        	if(orientation == -1) {
        		reqBuilder.append("&w=").append(metrics.widthPixels);
    	        reqBuilder.append("&h=").append(metrics.heightPixels);
        	} else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
        		reqBuilder.append("&w=").append(pWdith);
    	        reqBuilder.append("&h=").append(pHeight);
        	} else {
        		reqBuilder.append("&w=").append(pHeight);
    	        reqBuilder.append("&h=").append(pWdith);
        	}
        }
        
        // Add the targeting/zone name to the request
        String spotType = "";
        // Joins the targeting values with commas and no trailing comma; sports and applaunch give
        // sports,applaunch, which is encoded as sports%2Capplaunch.
        for(int i=0; i<targetingParams.size(); i++) {
        	spotType += targetingParams.get(i);
        	if(i + 1 < targetingParams.size()) {
        		spotType += ",";
        	}
        }
        // An empty result, including a zone given as an empty string with no app-launch marker,
        // leaves out the t parameter.
        if(!spotType.equals("")) {
        	reqBuilder.append("&t=").append(URLEncoder.encode(spotType));
        }

        System.err.println("reqUri: " + reqBuilder.toString());
        return reqBuilder.toString();
    }

    /*
     * init the http client, optionally following redirects.
     */
    private static HttpClient createHttpClient(Context ctx, boolean supportRedirect) {

        // Returns a client whose redirect following depends on supportRedirect; the shared client
        // is built with false so AdClickHandler can follow redirects one hop at a time.
        HttpParams params = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = AdView.HTTP_TIMEOUT;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = AdView.HTTP_TIMEOUT;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        // Turns off the stale-connection check that would otherwise run before each pooled
        // connection is reused.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        HttpClientParams.setAuthenticating(params, false);
        HttpClientParams.setRedirecting(params, supportRedirect);

        SchemeRegistry sr = new SchemeRegistry();
        sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        sr.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // A thread-safe connection manager is needed because the pool threads share the one client
        // at the same time.
        ClientConnectionManager mgr = new ThreadSafeClientConnManager(params, sr);
        AbstractHttpClient c = new DefaultHttpClient(mgr, params);

        return c;
    }

    /*
     * Builds the UA string
     */
    private String buildUserAgent() {

        // The result takes the form prefix-appId-Android model-release-sdkVersion, with the test
        // app id in test mode.
        StringBuilder uaBuilder = new StringBuilder();
        uaBuilder.append("RhythmDisplayAdSDK-");

        if(bTestMode) {
            uaBuilder.append(AdView.TEST_MODE_APP_ID);
        } else {
            uaBuilder.append(AdManager.getAppId());
        }

        uaBuilder.append('-');
        uaBuilder.append("Android ").append(Build.MODEL);
        uaBuilder.append("-").append(Build.VERSION.RELEASE);
        uaBuilder.append("-").append(AdManager.getVersionString());
        return uaBuilder.toString();
    }

    /**
     * Gives DROID plus the device's ANDROID_ID, DROIDemulator when the id is missing or blank, and
     * DROIDunknown when reading it throws SecurityException.
     */
    private String buildUser() {
        String s = "DROIDunknown";
        try {
        	String id = Settings.System.getString(getContext().getContentResolver(), Settings.System.ANDROID_ID);
			if(id == null || id.trim().length() == 0) id = "emulator"; // emulator does not provide an id
        	s = "DROID" + id;
        } catch(SecurityException se) {
        }
        return s;
    }

    /*
     * Called when there's an failure in getting an ad from a request
     */
    private synchronized void refreshFails(final int errorCode) {

    	// logging stuff
		loggingWrapper(AD_ACTION_REQUEST_FAILED);

        // Notify listeners
        postHandler.post(new Runnable() {
            public void run() {
                // Runs on the handler thread, so the listener in place at that moment is the one
                // notified; refreshFails itself may be called from a pool thread by AdGetter.
                if (AdView.this.listener != null) {
                    AdView.this.listener.onLoadError(AdView.this, errorCode);
                }
            }
        });
        
        // Hide the web view if failed ads are hidden
        if (bGoneWithoutAd) {
        	// Hiding is posted because this method can run off the UI thread.
        	postHandler.post(new Runnable() {
            	public void run() {
            		webView.setVisibility(View.GONE);
            	}
            });
        }
        
        // Clearing the flag lets the next refreshAd, timer tick or takeover setup start a request.
        bOutstandingAdRequest = false;
        
		// Nothing to show, so no impression is logged for this request
		try {
			synchronized(ACK_LOCK) {
				// Marking the impression as done keeps onDraw and checkForAck from logging a shown
				// event for a request that produced no ad.
				bHasAdBeenAcked = true;
			}
		} catch(Exception e) {
		}
    }

    /**
     * Called from onPageFinished on the UI thread, so the listener is notified directly. Every
     * finished page load in the WebView reaches here, including click pages loaded into it, and
     * each one resets both ack flags. In takeover mode the listener is the internal adapter, whose
     * onAdReady marks setup complete.
     */
    private synchronized void refreshSuccess() {
    	// logging stuff
		loggingWrapper(AD_ACTION_AD_REQ_RETURNED_AD);
    	
        if (listener != null) {
            listener.onAdReady(this);
        }
        webView.setVisibility(View.VISIBLE);
        hideClickOverlay();
        bOutstandingAdRequest = false;
        try {
            synchronized(ACK_LOCK) {
                bHasAdBeenAcked = false;
                bHasClickBeenAcked = false;
            }
        } catch(Exception e) {}
    }

    /*
     * Send reporting/ack pings
     */
    private void sendAck(boolean ackClick) {
        // Does nothing when either id is missing, as for HTML ads; otherwise the ping is sent on
        // the pool.
        if(adid != null && requestId != null) {
        	threadPool.submit(new AdAcker(requestId, adid, getContext(), bTestMode, ackClick));
        }
    }

    /**
     * Click-command variant that adds the label and click type as query parameters.
     */
    private void sendAck(boolean ackClick, String label, int clickType) {
        if(adid != null && requestId != null) {
        	threadPool.submit(new AdAcker(requestId, adid, getContext(), bTestMode, ackClick, label, clickType));
        }
    }

    /*
     * Called when a request completed but no ad is available
     */
    private synchronized void refreshHasNoAd() {

    	// logging stuff
		loggingWrapper(AD_ACTION_AD_REQ_RETURNED_NO_AD);
		
        // Same sequence as refreshFails, but notifies onNoAdAvailable.
        postHandler.post(new Runnable() {
            public void run() {
                if (AdView.this.listener != null) {
                    AdView.this.listener.onNoAdAvailable(AdView.this);
                }
            }
        });
        if (bGoneWithoutAd) {
        	postHandler.post(new Runnable() {
            	public void run() {
            		webView.setVisibility(View.GONE);
            	}
            });
        }
        bOutstandingAdRequest = false;
        
		// Nothing to show, so no impression is logged for this request
		try {
			synchronized(ACK_LOCK) {
				bHasAdBeenAcked = true;
			}
		} catch(Exception e) {
		}
    }

    /*
     * Called when we actually got an ad for a request
     */
    private void gotAdDetails(String requestId, String title, final String url, String id){
        // The ids are stored on the worker thread before the post, so pings sent after the load
        // can see them. The posted runnable installs the WebView client, notifies onAdReceived and
        // starts the load, and success or failure is reported later by the client's callbacks.
        this.requestId = requestId;
        this.title = title;
        this.adid = id;
        this.postHandler.post(new Runnable() {
            public void run() {
                setupWebviewForLoad();
                if (AdView.this.listener != null) {
                    AdView.this.listener.onAdReceived(AdView.this);
                }
                webView.loadUrl(url);
            }
        });
    }
    
    /*
     * Called when we actually got an ad for a request as html
     */
    private void gotAdDetails(final String html, final String ctype, final String encoding) {
    	// HTML ads carry no ids, so sendAck skips impression and click pings for them.
    	this.adid = null;
        this.requestId = null;
    	
    	// Both runnables go to the same handler and run in order, so onAdReceived fires before the
    	// HTML is loaded.
    	this.postHandler.post(new Runnable() {
            public void run() {
                if (AdView.this.listener != null) {
                    AdView.this.listener.onAdReceived(AdView.this);
                }
            }
        });
    	
    	this.postHandler.post(new Runnable() {
            public void run() {
                setupWebviewForLoad();
                webView.loadData(html, ctype, encoding);
            }
        });
    }

    /*
     * Need to hit the ack on show, called from onPageFinished
     */
    private void checkForAck() {
        // Runs the same one-time shown logic as onDraw but only while the view is VISIBLE; a
        // hidden view leaves the impression to a later onDraw.
        synchronized(ACK_LOCK) {
            if (!bHasAdBeenAcked && this.getVisibility() == View.VISIBLE) {
            	
            	// logging stuff
				loggingWrapper(AD_ACTION_AD_SHOWN);
				
				if(adType != AD_TYPE_ID_BANNER && adType != AD_TYPE_ID_BADGE) {
					sendAck(false);
				}
			
                bHasAdBeenAcked = true;
            }
        }    
    }
    
    
    /*
     * Handle javascript injections to the HTML
     * Javascript accepted: call, video, audio, map, email (to, subject, body)
     */
	private void handleJavascriptMethod(Uri uri) {
		// Runs on the pool thread through AdClickHandler. The cmd parameter picks the action, and
		// an unknown or missing cmd does nothing and sends no ping. Activities are started with
		// FLAG_ACTIVITY_NEW_TASK because the context need not be an Activity.
		final String cmd = uri.getQueryParameter("cmd");
		final String label = uri.getQueryParameter("label");
		if("call".equalsIgnoreCase(cmd)) {
			String telNum = uri.getQueryParameter("tel");
			// A bare number gets the tel: scheme the dialer needs, so 123 becomes tel:123.
			if(!telNum.startsWith("tel:")) {
				telNum = "tel:" + telNum;
			}
			
			// Open the dialer
			Intent i = new Intent( Intent.ACTION_DIAL );
			i.setData( Uri.parse(telNum) );
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try { 
				getContext().startActivity(i);
			} catch(Throwable e) {
				e.printStackTrace();
			}
			
			// ping back the click
			if(!bHasClickBeenAcked) {
	            bHasClickBeenAcked = true;
	            sendAck(true, label, CLICK_TYPE_TO_CALL);
            }
		} else if("video".equalsIgnoreCase(cmd)) {
			String vidUrl = uri.getQueryParameter("url");
			
			// create the video player and start it up
			Intent i = new Intent(getContext(), MediaPlayerActivity.class);
			i.putExtra(INTENT_EXTRA_MEDIA_URL, vidUrl);
			i.putExtra(INTENT_EXTRA_MEDIA_TYPE, MEDIA_TYPE_VIDEO);
			try {
				getContext().startActivity(i);
			} catch(Throwable e) {
				e.printStackTrace();
			}
			
			if(!bHasClickBeenAcked) {
	            bHasClickBeenAcked = true;
	            sendAck(true, label, CLICK_TYPE_TO_VIDEO);
            }
		} else if("audio".equalsIgnoreCase(cmd)) {
			String audUrl = uri.getQueryParameter("url");
			
			// create the audio player and start it up
			Intent i = new Intent(getContext(), MediaPlayerActivity.class);
			i.putExtra(INTENT_EXTRA_MEDIA_URL, audUrl);
			i.putExtra(INTENT_EXTRA_MEDIA_TYPE, MEDIA_TYPE_AUDIO);
			try {
				getContext().startActivity(i);
			} catch(Throwable e) {
				e.printStackTrace();
			}        
			
			if(!bHasClickBeenAcked) {
	            bHasClickBeenAcked = true;
	            sendAck(true, label, CLICK_TYPE_TO_AUDIO);
            }
		} else if("map".equalsIgnoreCase(cmd)) {
			String mapUrl = uri.getQueryParameter("url");
			
			// open the map url
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				getContext().startActivity(i);
			} catch(Throwable e) {
				e.printStackTrace();
			}  
			
			if(!bHasClickBeenAcked) {
	            bHasClickBeenAcked = true;
	            sendAck(true, label, CLICK_TYPE_TO_MAP);
            }
		} else if("email".equalsIgnoreCase(cmd)) {
			String toAddr = uri.getQueryParameter("to");
			String subj = uri.getQueryParameter("subject");
			String body = uri.getQueryParameter("body");
			
			// create the email creation dialog and start it
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to email apps; EXTRA_EMAIL takes an array
			// of addresses.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { toAddr });
			i.putExtra(Intent.EXTRA_SUBJECT, subj);
			i.putExtra(Intent.EXTRA_TEXT, body);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				getContext().startActivity(i);
			} catch(Throwable e) {
				e.printStackTrace();
			}
			
			if(!bHasClickBeenAcked) {
	            bHasClickBeenAcked = true;
	            sendAck(true, label, CLICK_TYPE_TO_EMAIL);
            }
		}
	}
	
	
	/*
	 * Checks to make sure that the passed in extension is supported
	 */
	private boolean isSupportedMediaExtension(String ext) {
		// Case-insensitive, so Mp3 and MP3 both match; mp3 and wav are audio, while mp4, 3gp and
		// avi are video.
		return "MP3".equalsIgnoreCase(ext) || "MP4".equalsIgnoreCase(ext) || "3GP".equalsIgnoreCase(ext) || "avi".equalsIgnoreCase(ext) || "wav".equalsIgnoreCase(ext);
	}
	
	
	/*
	 * Checks whether the passed in extension is a supported video format
	 */
	private boolean isSupportedVideoUrl(String ext) {
		// Video subset of the supported extensions; a supported extension not listed here is
		// played as audio.
		return "MP4".equalsIgnoreCase(ext) || "3GP".equalsIgnoreCase(ext) || "avi".equalsIgnoreCase(ext);
	}
	
	
    /*
     * The generic setup called for loading a new ad, for both an interstitial and a displayad
     */
    private void setupWebviewForLoad() {
        // A new client is installed for each load, so loadFailed starts out false for every ad.
        // JavaScript is enabled for the ad markup.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	if(webclickListener != null) {
            		webclickListener.onWebViewClick();
            	}
            	
            	if(currentClickHandler != null) {
            		if(!currentClickHandler.isInUse()) {
            			currentClickHandler = new AdClickHandler(url, view);
            			threadPool.submit(currentClickHandler);
            		}
            	} else {
	            	currentClickHandler = new AdClickHandler(url, view);
	    			threadPool.submit(currentClickHandler);
            	}
                return true;
            }

            // onPageFinished still fires after onReceivedError, so this flag skips the success
            // path for that one load and is then reset.
            private boolean loadFailed;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(loadFailed) {
                    loadFailed = false;
                    return;
                }
                // For takeovers the impression is not checked here; the page is shown later by
                // TakeoverActivity.
                refreshSuccess();
                
                if(!bIsTakeover) {
	                // We ACK the ad when the page has finished loading
                	checkForAck();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
                // WebView error codes are passed to onLoadError unchanged.
                refreshFails(errorCode);
            }
        });
    }


    /**
     * Create a new takeover ad that can be shown once the onTakeoverReady() method is called by the status listener
     * Note: this should only be called to update the ad, startTakeover() is the correct method to display the takeover
     * @param orientation, portrait or landscape on the takeover
     * @param zone targeting for requesting certain types of takeover ads
     * @param listener
     */
	public void setupNewTakeover(final int orientation, final String zone, final AdManager.TakeoverStatusListener listener) {
		// The whole setup runs under TAKEOVER_LOCK. While a request is in flight the call does
		// nothing and the listener is not told. Exceptions are caught and printed at the end.
		try {
			synchronized (TAKEOVER_LOCK) {
				// If we are just waiting for a new ad, check for restrictions on allowing the new ad
				if (!bOutstandingAdRequest) {
					
					// Same app-id check as refreshAdInt; the takeover listener gets no callback in
					// this case.
					if (AdManager.getAppId() == null && !bTestMode) {
			            // You forgot to set the AppId
			            takeoverSetupComplete = false;
			            bOutstandingAdRequest = false;
			            Log.e(TAG, "Error: AppId not set; please use AdManager.setAppId()");
						Toast.makeText(getContext(), "Error: AppId not set", Toast.LENGTH_SHORT).show();
					} else if(isInAirplaneMode()) {
						// If we are in airplane mode, then we shouldn't try to make
						// http requests...
			            Log.e(TAG, "Error: Cannot get ads while in airplane mode");
			            // Airplane mode is reported both to the AdStatusListener through
			            // refreshFails and to the takeover listener through onSetupFails.
			            refreshFails(ERROR_CODE_IN_AIRPLANE_MODE);
						if(listener != null) {
							postHandler.post(new Runnable() {
								public void run() {
									listener.onSetupFails();
								}
							});
						}
					} else {
						if (!bOutstandingAdRequest) {
							if (orientation != Configuration.ORIENTATION_LANDSCAPE
								&& orientation != Configuration.ORIENTATION_PORTRAIT) {
								// Crash the app, this is a programmer error
								throw new IllegalArgumentException("Orientation must be either Portrait or Landscape");
							}
							
							if(webView != null) {
								// Clearing history makes canGoBack false on the new page, which
								// AdClickHandler uses to log only the first click page.
								webView.clearHistory();
							}	    					
							
							// Set ad type
							setAdType(AdView.AD_TYPE_ID_INTERSTITIAL);
							adid = null;
							requestId = null;
							title = null;
							bOutstandingAdRequest = true;
							takeoverSetupComplete = false;
							takeoverOrientation = orientation;
							takeoverListener = listener;
							
							// Unlike ordinary refreshes, the takeover request uses the orientation
							// the caller asked for.
							String requestUri = buildRequestUri(zone, orientation);
			        		threadPool.submit(new AdGetter(requestUri, mHttpClient) {
			        			
								@Override
								public void onFails(int errorCode) {
									// Each failure path clears both flags under the lock before
									// posting to the listener, so a new setup can start at once.
									try {
										synchronized (TAKEOVER_LOCK) {
										    bOutstandingAdRequest = false;
										    takeoverSetupComplete = false;
										}
									} catch (Exception e) {}
									if(takeoverListener != null) {
										postHandler.post(new Runnable() {
											public void run() {
												takeoverListener.onSetupFails();
											}
										});
									}
								}
								
								@Override
								public void onHasNoAd() {
									try {
										synchronized (TAKEOVER_LOCK) {
										    bOutstandingAdRequest = false;
										    takeoverSetupComplete = false;
										}
									} catch (Exception e) {}
									if(takeoverListener != null) {
										postHandler.post(new Runnable() {
											public void run() {
												takeoverListener.onNoAdAvailable();
											}
										});
									}
								}
								
								// Takeovers accept only XML responses with a URL; an HTML response
								// is reported as no ad.
								@Override
								public void onGotAdDetails(String html, String ctype, String encoding) {
									try {
										synchronized (TAKEOVER_LOCK) {
										    bOutstandingAdRequest = false;
										    takeoverSetupComplete = false;
										}
									} catch (Exception e) {}
									if(takeoverListener != null) {
										postHandler.post(new Runnable() {
											public void run() {
												takeoverListener.onNoAdAvailable();
											}
										});
									}
								}
								
								@Override
								public void onGotAdDetails(String reqId, String title, final String url, String id) {
									// Ids and bIsTakeover are set before the load, so pings can be
									// sent and setAdStatusListener ignores callers from now on.
									// takeoverSetupComplete stays false until the page finishes.
									requestId = reqId;
									AdView.this.title = title;
									adid = id;
        							bIsTakeover = true;
        							try {
										synchronized (TAKEOVER_LOCK) {
										    bOutstandingAdRequest = false;
										}
									} catch (Exception e) {}
									postHandler.post(new Runnable() {
										public void run() {
											setupTakeoverInt(url);
										}
									});
								}
							});
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*
	 * Sets up the internal webview and listeners to load the ad for takeover
	 */
	private void setupTakeoverInt(String adUrl) {
		// Replaces the listener with an adapter that turns the view's load events into takeover
		// callbacks; refreshSuccess calling onAdReady is what makes the takeover ready.
		setupWebviewForLoad();
		listener = new AdManager.AdStatusListener() {

			@Override
			public void onAdClick(AdView adView) {
			}

			@Override
			public void onAdReady(AdView adView) {
				if (takeoverListener != null) {
					postHandler.post(new Runnable() {
						public void run() {
							takeoverListener.onTakeoverReady();
						}
					});
				}
				// startTakeover checks this flag, so the takeover can be started only after this
				// point.
				takeoverSetupComplete = true;
			}

			@Override
			public void onAdReceived(AdView adView) {
			}

			@Override
			public void onLoadError(AdView adView, int errorCode) {
				// A load failure cancels readiness and is reported as onSetupFails.
				try {
					synchronized (TAKEOVER_LOCK) {
						takeoverSetupComplete = false;
					}
				} catch (Exception e) {}
				postHandler.post(new Runnable() {
					public void run() {
						if (takeoverListener != null) {
							takeoverListener.onSetupFails();
						}
					}
				});
			}

			@Override
			public void onNoAdAvailable(AdView adView) {
				try {
					synchronized (TAKEOVER_LOCK) {
						takeoverSetupComplete = false;
					}
				} catch (Exception e) {}
				postHandler.post(new Runnable() {
					public void run() {
						if (takeoverListener != null) {
							takeoverListener.onNoAdAvailable();
						}
					}
				});
			}
		};
		// The result comes back through onPageFinished or onReceivedError of the client installed
		// above.
		webView.loadUrl(adUrl);
	}
    
	
    /**
     * Begin displaying the takeover, this is only valid if onTakeoverReady has been called
     */
    public void startTakeover() {
        // Start takeover it it hasn't been done and this is a takeover ad
        if(bIsTakeover) {
        	// One-shot: the ready flag is cleared and the listener dropped before the view is
        	// handed to AdManager and TakeoverActivity is started. A second call without a new
        	// setup only logs an error.
        	try {
            	synchronized(TAKEOVER_LOCK) {
            		if(takeoverSetupComplete) {
            			takeoverSetupComplete = false;
            			listener = null;
            			AdManager.setCurrentTakeoverAd(this);
   
	                    Intent start = new Intent(getContext(), TakeoverActivity.class);
	                    // Orientation, title and ids travel as extras; the activity gets the view
	                    // itself through AdManager.
	                    start.putExtra(INTENT_EXTRA_ORIENTATION, takeoverOrientation);
	                    start.putExtra(INTENT_EXTRA_TITLE, title);
	                    start.putExtra(INTENT_EXTRA_REQUEST_ID, requestId);
	                    start.putExtra(INTENT_EXTRA_ID, adid);
	                    start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	                    getContext().startActivity(start);
            		} else {
            			Log.e(TAG, "Error: Must call setupNewTakeover first");
            		}
            	}
        	} catch(Exception e) {}
        }
    }

	
	/**
	 * Gets the AdViews requested refresh, in milliseconds 
	 */
	public int getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * Set's the AdView's refresh interval
	 * @param refreshInterval -- in milliseconds
	 */
	public void setRefreshInterval(int refreshInterval) {
		// Takes effect at the next refreshAd; setting 0 also stops a running chain when its
		// pending runnable fires.
		this.refreshInterval = refreshInterval;
	}	

	/**
	 * Gets this AdView's background color
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Tells you if this AdView is currently in test mode
	 */	
	public boolean inTestMode() {
		return bTestMode;
	}
	
	/**
	 * Enable if a test ad for this AdView is desired (always the same ad despite actual appid) 
	 * @param testMode
	 */
	public void setTestMode(boolean testMode) {
		// Changes the app id used in later request URLs, User-Agent headers and pings; the cached
		// base URI is unaffected.
		bTestMode = testMode;
	}
	
	/**
	 * Has this AdView been set to disappear entirely if it fails to load a banner
	 */	
	public boolean getGoneWithoutAd() {
		return bGoneWithoutAd;
	}
	
	/**
	 * Should this AdView be removed entirely if it fails to load a banner
	 * @param goneWithoutAd -- if you want the AdView to be viewable when the ad request fails, set this to false
	 */
	public void setGoneWithoutAd(boolean goneWithoutAd) {
		// Read when a request fails or finds no ad, and at initialize when the view is first
		// built.
		bGoneWithoutAd = goneWithoutAd;
	}
    
	
	/**
	 * Sets the listener to be notified when the ad is dismissed
	 */
	protected void setDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	
	protected void setWebclickListener(OnWebClickListener webclickListener) {
		this.webclickListener = webclickListener;
	}
	
	
	protected WebView getWebView() {
		return webView;
	}
	
	
	/**
	 * Callback for the dismissal of an ad
	 */
	protected interface OnDismissListener {
		void onDismiss();
	}
	
	
	protected interface OnWebClickListener {
		void onWebViewClick();
	}
	
	
	/**
	 * Picks the category code from adType. The ad id is joined to an empty string, so a missing id
	 * is logged as the text null. Interstitial events carry no provider.
	 */
	private void loggingWrapper(String action) {
		if(adType == AD_TYPE_ID_BANNER) {
			sendLoggingStat(CODE_BANNER_AD_ACTION, action, "" + adid, AD_PROVIDER_RHYTHM, null, null);
		} else if(adType == AD_TYPE_ID_BADGE) {
			sendLoggingStat(CODE_BADGE_AD_ACTION, action, "" + adid, AD_PROVIDER_RHYTHM, null, null);
		} else if(adType == AD_TYPE_ID_INTERSTITIAL || adType == AD_TYPE_ID_APP_LAUNCH) {
			sendLoggingStat(CODE_INTERSTISIAL_AD_ACTION, action, "" + adid, null, null, null);
		}
	}
	
	
	// Logging is disabled
	private void sendLoggingStat(int code, String data1, String data2, String data3, String data4, String data5) {
	}
	
	
	/**
	 * Builds a comma-separated line of time, user-session, code and data fields. With data1 3 and
	 * data2 7 it gives time,DROIDid-session,200,3,7; when data1 is null and data2 is 7, an extra
	 * comma keeps 7 in the fifth column, giving ...,200,,7.
	 */
	private String getSendableLogString(int code, String data1, String data2, String data3, String data4, String data5) {
		String logStr = System.currentTimeMillis() + "," + buildUser() + "-" + loggingSession + "," + code;
		if(data1 != null) {
	        logStr += "," + data1;
	    }
        	
        if(data2 != null) {
	        if(data1 == null) {
        		logStr += ",";
        	}
	        logStr += "," + data2;
	    }
	        
        if(data3 != null) {
        	if(data1 == null) {
        		logStr += ",";
        	}
        	if(data2 == null) {
        		logStr += ",";
        	}
	        logStr += "," + data3;
	    }
	        
        if(data4 != null) {
        	if(data1 == null) {
        		logStr += ",";
        	}
        	if(data2 == null) {
        		logStr += ",";
        	}
        	if(data3 == null) {
        		logStr += ",";
        	}
	        logStr += "," + data4;
	    }
	        
        if(data5 != null) {
        	if(data1 == null) {
        		logStr += ",";
        	}
        	if(data2 == null) {
        		logStr += ",";
        	}
        	if(data3 == null) {
        		logStr += ",";
        	}
        	if(data4 == null) {
        		logStr += ",";
        	}
	        logStr += "," + data5;
	    }
        	
        return logStr;
	}
	
	/**
	 * Removing before posting keeps two timers from running; after reattach a full interval passes
	 * before the next refresh.
	 */
	@Override
    protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(refreshRunnable != null && refreshInterval > 0) {
			postHandler.removeCallbacks(refreshRunnable);
			postHandler.postDelayed(refreshRunnable, refreshInterval);
		}
	}

	@Override
    protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pending refresh is dropped, but waitingOnRefresh stays true, so refreshAd calls with
		// an interval set do nothing until reattach posts the runnable again.
		if(refreshRunnable != null) {
			postHandler.removeCallbacks(refreshRunnable);
		}
		System.err.println("adview detached: " + adType + "/" + this);
	}
	
	
    /**
     * SAX handler that keeps requestId from the adResponse element and title, url and id from an
     * ad element; with several ad elements the last one wins. Names are compared without case, and
     * localName is filled because the factory is namespace aware.
     */
    private static class AdParseHandler extends DefaultHandler {
    	
		public String id;
		public String requestId;
		public String title;
		public String url;

    	public AdParseHandler() {
    	}
    	
    	@Override
    	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
    		if(localName.equalsIgnoreCase("adResponse")) {
    			requestId = attributes.getValue("requestId");
    		} else if(localName.equalsIgnoreCase("ad")) {
    			
    			this.title = attributes.getValue("title");
    			this.url = attributes.getValue("url");
    			this.id = attributes.getValue("id");
    		}
    	}
    }
    
	
	private class LogSender implements Runnable {

		private final String loggingString;
		private final HttpClient httpClient;

		public LogSender(HttpClient client, String log) {
			httpClient = client;
			loggingString = log;
		}
		
		@Override
		public void run() {
		}
	}
	
	
	/**
	 * Handles one click on a pool thread: it shows the overlay, resolves redirects, then runs an
	 * in-ad command, opens a media player, loads the page in the WebView or hands it to the
	 * system. inUse blocks new clicks until finish.
	 */
	private class AdClickHandler implements Runnable {
		
		private boolean inUse;
		private final String url;
		private final WebView webview;
		
		public AdClickHandler(String url, WebView view1) {
			this.url = url;
			this.webview = view1;
			
			// Set in the constructor, before the task is submitted, so a second click on the UI
			// thread sees it as busy at once.
			setInUse();
		}
		
		private synchronized void setInUse() {
			inUse = true;
		}
		
		private synchronized void notInUse() {
			inUse = false;
		}
		
		public synchronized boolean isInUse() {
			return inUse;
		}
		
		/**
		 * Sleeping 2000 ms on the pool thread keeps the overlay up for about two seconds and
		 * blocks new clicks over that time.
		 */
		private void finish() {
			try {
				Thread.sleep(2000);
			} catch(Exception e) {
				
			}
			postHandler.post(new Runnable() {
	            public void run() {
	            	hideClickOverlay();
	            }
	        });
			
	        notInUse();
		}
		
		@Override
		public void run() {
			
			postHandler.post(new Runnable() {
	            public void run() {
	            	showClickOverlay();
	            	
	            	if(listener != null) {
	                    listener.onAdClick(AdView.this);
	                }
	            }
	        });
			
			String finalUrl = url;
			// Only http and https URLs that are not in-ad commands are resolved over the network;
			// other schemes skip the loop and go to the system viewer path.
			if(finalUrl != null && (finalUrl.startsWith("http://") || finalUrl.startsWith("https://")) && !finalUrl.startsWith("http://rhythm.sdk")) {
				
				boolean retry = true;
				// Each 3xx whose Location is http or https repeats the loop. A chain ending in a
				// 200 keeps the last URL; a Location that is an in-ad command, or any other
				// scheme, stops the loop with that value.
				while(retry) {
					retry = false;
				    HttpResponse resp = null;
				    HttpEntity entity = null;
				    try {
				        HttpGet request = new HttpGet(finalUrl);
				        AdView.this.addHeaders(request);
				        request.addHeader(new BasicHeader("Cache-Control", "no-transform"));
				        request.addHeader(new BasicHeader("Accept-Encoding", "gzip"));
				        // The shared client does not follow redirects, so 3xx responses arrive
				        // here with their Location header.
				        resp = mHttpClient.execute(request);
				        entity = resp.getEntity();
				        
				        int sCode = resp.getStatusLine().getStatusCode();

				        // handle 3XX codes
				        if(sCode >= 300 && sCode < 400) {
				        	// handle redirect
				        	Header h = resp.getFirstHeader("Location"); // get new uri
				        	finalUrl = h.getValue();
				        	if(finalUrl.startsWith("http://rhythm.sdk")) {
				        		// do no more normal redirection handling
				        	} else if(finalUrl.startsWith("http://") || finalUrl.startsWith("https://")) {
				        		// follow the new url
				        		retry = true;
				        	}
				        }
				    
				    } catch(Exception e) {
				    	e.printStackTrace();
				    	// On any error the loop ends and the last URL reached is used.
				    	break;
				    } finally {
				        // The body is consumed and detached so the pooled connection is released;
				        // the catches cover a null response or entity.
				        try { entity.consumeContent(); } catch(Exception e) {}
				        try { resp.setEntity(null); } catch(Exception e) {}
				    }
				}
			}
			
			if(finalUrl.startsWith("http://rhythm.sdk")) {
				final Uri uri = Uri.parse(finalUrl);
                handleJavascriptMethod(uri);
                finish();
			} else {
				// Page clicks are pinged once per ad before they are dispatched.
				if(!bHasClickBeenAcked) {
	                bHasClickBeenAcked = true;
	                sendAck(true);
	            }
				
				final Uri uri = Uri.parse(finalUrl);
				try {
					final String encodedUrl = uri.toString();
					// The query is stripped before the extension is found: a URL ending in
					// clip.MP4?x=1 yields MP4 and plays as video. When the only dot is in the
					// host, the extension becomes something like com/page, which is not supported,
					// so the URL falls through.
					int lastIndexOfQM = encodedUrl.lastIndexOf('?');
					String strippedUrl;
					
					// Strip the query string before looking for an extension
					if(lastIndexOfQM == -1) {
						strippedUrl = encodedUrl;
					} else {
						strippedUrl = encodedUrl.substring(0, lastIndexOfQM);
					}
					int lastPeriod = strippedUrl.lastIndexOf('.');
					if(lastPeriod != -1) {
						String extension = strippedUrl.substring(lastPeriod + 1);
						if(isSupportedMediaExtension(extension)) {
							boolean isVideo = isSupportedVideoUrl(extension);
							
							// Open using video/audio player
							final Intent i = new Intent(getContext(), MediaPlayerActivity.class);
							i.putExtra(INTENT_EXTRA_MEDIA_URL, encodedUrl);
							i.putExtra(INTENT_EXTRA_MEDIA_TYPE, isVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_AUDIO);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// If starting the player throws, the catch below prints it and the URL
							// goes on to the web handling.
							getContext().startActivity(i);
							
							finish();
							return;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				// Load the click in the embedded web view if requested
				if(loadClicksInWebview) {
					final String clickUrl = finalUrl;
					postHandler.post(new Runnable() {
						public void run() {
				    		// Only log the click for the first page in the web view
				    		if(!webview.canGoBack()) {
				    			loggingWrapper(AD_ACTION_AD_CLICKED);
				    		}
				    		webview.loadUrl(clickUrl);
						}
					});
		    		finish();
				} else {
		    		// Otherwise the system opens the URL with ACTION_VIEW, typically in the
		    		// browser.
		    		loggingWrapper(AD_ACTION_AD_CLICKED);
	        		final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
			        	try {
			        		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	            			getContext().startActivity(i);
			        	} catch(Throwable e) {
			        		e.printStackTrace();
			        	}
	        		
					finish();
				}
			}
		}
	}
	
	
	/**
	 * Runs one GET on a pool thread and calls back on that thread. errorCode follows progress: a
	 * connection error by default, the HTTP status for any non-200 response, and a parse error
	 * once a 200 arrives. A 404 gives onFails(404), a timeout -2, and a 200 with image/png -3.
	 */
	private abstract class AdGetter implements Runnable {
		
		private final String Uri;
		private final HttpClient mHttpClient;
		
		public AdGetter(String Uri, HttpClient httpClient) {
			this.Uri = Uri;
			this.mHttpClient = httpClient;
		}
		
		@Override
		public void run() {
		    HttpResponse resp = null;
		    int errorCode = ERROR_CODE_CONNECTION_ERROR;
		    HttpEntity entity = null;
		    try {
		        HttpGet request = new HttpGet(Uri);
			    AdView.this.addHeaders(request);
			    request.addHeader(new BasicHeader("Cache-Control", "no-transform"));
			    request.addHeader(new BasicHeader("Accept-Encoding", "gzip"));
				resp = mHttpClient.execute(request);
				entity = resp.getEntity();
			    
			    // 204 No Content means the server has no ad to offer.
			    if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
			    	onHasNoAd();
			    } else if(resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			    	errorCode = resp.getStatusLine().getStatusCode();
	                throw new IOException("Bad HTTP status: " + resp.getStatusLine().getStatusCode());
	            } else {
	            	errorCode = ERROR_CODE_PARSE_ERROR;
	            	Header ctype = resp.getFirstHeader("Content-Type");
	            	if(ctype == null) {
	                    throw new IOException("Bad content type status: " + ctype);
	            	} else if(ctype.getValue().indexOf("text/html") != -1) {
	            		parseHtml(resp);
	            	} else if(ctype.getValue().indexOf("text/xml") != -1 || ctype.getValue().indexOf("application/xml") != -1) {
	            		parseXML(resp);
	            	} else {
	                    throw new IOException("Bad content type status: " + ctype);
	            	}
	            }
		    } catch(Exception e) {
		    	e.printStackTrace();
		    	onFails(errorCode);
		    } finally {
		        // Releases the connection; the catches cover a null response when execute threw.
		        try { entity.consumeContent(); } catch(Exception e) {}
		        try { resp.setEntity(null); } catch(Exception e) {}
		    }
		}
		
		
		/**
		 * Reads the whole body, unzips it when Content-Encoding is gzip, then decodes it with the
		 * header charset or UTF-8 and passes the raw Content-Type value to loadData.
		 */
		private void parseHtml(HttpResponse resp) throws Exception {
        	HttpEntity entity = resp.getEntity();
        	InputStream in = null;
	    	try {
            	in = entity.getContent();
	    		
            	Header hdr = entity.getContentEncoding();
            	if(hdr != null && hdr.getValue().equals("gzip")) {
            		in = new GZIPInputStream(in);
            	}
            	
            	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	    	// Copies the stream in 4096-byte chunks until read returns -1.
    	    	byte[] chunk = new byte[4096];
    	    	int read;
    	    	while((read = in.read(chunk, 0, chunk.length)) != -1) {
    	    		out.write(chunk, 0, read);
    	    	}
    	    	byte[] buff = out.toByteArray();
            	
    	    	
    	    	String ctype = "text/html";
    	    	String encoding = "UTF-8";
    	    	if(resp.getEntity().getContentType() != null) {
    	    		ctype = resp.getEntity().getContentType().getValue();
    	    	}
    	    	if(EntityUtils.getContentCharSet(resp.getEntity()) != null) {
    	    		encoding = EntityUtils.getContentCharSet(resp.getEntity());
    	    	}
    	    	// A charset the runtime does not know throws here, which reaches onFails with
    	    	// ERROR_CODE_PARSE_ERROR.
    	    	String html = new String(buff, 0, buff.length, encoding);
    	    	onGotAdDetails(html, ctype, encoding);
	    	} finally {
    	        if(in != null) {
    	        	try {
    	        		in.close();
    	        	} catch(Exception ex) {}
    	        }
    	        entity.consumeContent();
    	    }
		}
		
		
		/**
		 * Whether a url attribute was found decides between an ad and no ad; malformed XML throws
		 * and becomes onFails with ERROR_CODE_PARSE_ERROR.
		 */
		private void parseXML(HttpResponse resp) throws Exception {
        	HttpEntity entity = resp.getEntity();
	    	try {     
	    		AdParseHandler h = new AdParseHandler();
            	InputStream in = entity.getContent();
            	Header hdr = entity.getContentEncoding();
            	if(hdr != null && hdr.getValue().equals("gzip")) {
            		in = new GZIPInputStream(in);
            	}
            	
            	SAXParserFactory factory = SAXParserFactory.newInstance();
    	        factory.setNamespaceAware(true);
    	        SAXParser parser = factory.newSAXParser();
    	        parser.parse(in, h);
    	       
    	        if(h.url != null) {
    	        	onGotAdDetails(h.requestId, h.title, h.url, h.id);
    	        } else {
    	        	onHasNoAd();
    	        }
	    	} finally {
	            entity.consumeContent();
	            resp.setEntity(null);
	        }
		}
		
		
		/**
		 * Called from run on the pool thread, after the response has been classified.
		 */
		public abstract void onHasNoAd();
    	
    	
    	public abstract void onFails(int errorCode);
    	
    	
    	public abstract void onGotAdDetails(String reqId, String title, String url, String id);
    	
    	
    	public abstract void onGotAdDetails(String html, String ctype, String encoding);
	}
	

	/**
	 * Sends one ping as a POST on the pool. For an interstitial impression the URL is
	 * base/adServed?requestId=R&id=A&channel=interstitial&completed=100.0&appId=ID&v=2; clicks use
	 * adClicked, leave out completed and may add label and action.
	 */
	private class AdAcker implements Runnable {
		
		String requestId;
		String adId;
		boolean testmode;
		boolean ackClick;
		String label;
		int action;
		
		public AdAcker(String rid, String aid, Context ctx, boolean testmode, boolean ackClick) {
			this(rid, aid, ctx, testmode, ackClick, null, -1);
		}
		
		public AdAcker(String rid, String aid, Context ctx, boolean testmode, boolean ackClick, String label, int action) {
			this.requestId = rid;
			this.adId = aid;
			this.testmode = testmode;
			this.ackClick = ackClick;
			this.label = label;
			this.action = action;
		}
		
		@Override
		public void run() {
			HttpEntity entity = null;
	        HttpResponse resp = null;
	        try {
	            String appid;

				if(testmode) {
					appid = AdView.TEST_MODE_APP_ID;
				} else {
					appid = AdManager.getAppId();
				}

				final StringBuilder sb = new StringBuilder();
				sb.append(getBaseUri());

				if(ackClick) {
					sb.append(AdView.URL_PATH_AD_CLICK);
				} else {
					sb.append(AdView.URL_PATH_VIDEO_ACK);
				}

				sb.append("?requestId=").append(URLEncoder.encode(requestId, "UTF-8"));
				sb.append("&id=").append(URLEncoder.encode(adId, "UTF-8"));

				// adType is read from the view when the task runs, not when it was queued.
				switch(adType) {
				case AD_TYPE_ID_BADGE:
				case AD_TYPE_ID_BANNER:
					sb.append("&channel=banner");
					break;
				case AD_TYPE_ID_INTERSTITIAL:
				case AD_TYPE_ID_APP_LAUNCH:
					sb.append("&channel=interstitial");
					break;
				}

				if(!ackClick) {
					// Double.toString(100) gives 100.0, which is the value sent for completed.
					sb.append("&completed=").append(Double.toString(100));
				}

				sb.append("&appId=").append(appid);
				sb.append("&v=2");

				if(label != null) {
					sb.append("&label=").append(URLEncoder.encode(label, "UTF-8"));
				}

				// The five-argument constructor passes -1, which leaves out the action parameter.
				if(action != -1) {
					sb.append("&action=").append(action);
				}

				HttpPost request = new HttpPost(sb.toString());
				addHeaders(request);

				// The response is not examined; its body is only released in the finally block.
				resp = mHttpClient.execute(request);
				entity = resp.getEntity();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try { entity.consumeContent(); } catch(Exception e) {}
				try { resp.setEntity(null); } catch(Exception e) {}
			}
		}
	}
}
