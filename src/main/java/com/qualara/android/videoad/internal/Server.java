/*
 * Sends the ad system's HTTP calls on a fixed pool of five worker threads and reports each result
 * to a Handler the caller supplies. The constructor derives a user id, the server root and the
 * shared headers, builds one client and precomputes the getAds address. Each public request method
 * appends its query parameters, wraps the request in a URRun subclass and queues it, returning
 * that runnable or null. On a worker, URRun.run sends MSG_STARTED, executes the request and passes
 * the response to setResponseObject: XmlRequestor turns an XML body into MSG_XML, HttpRequestor
 * drains the body and reports MSG_HTTP, and any failure becomes MSG_ERROR.
 */
package com.qualara.android.videoad.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualara.android.videoad.AdManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.SAXException;

/**
 * http requests that the ad system makes
 */
public class Server {

    /**
     * Codes sent to the request Handler: MSG_STARTED just before a queued request runs, then one
     * message with MSG_XML, MSG_HTTP or MSG_ERROR from URRun.run.
     */
    private static final int MSG_STARTED = 6;
    public static final int MSG_ERROR = 2;
    public static final int MSG_HTTP = 3;
    public static final int MSG_XML = 4;

    /**
     * Default server root; getBaseUri uses it unless the shared preference holds a non-blank
     * replacement.
     */
    private static final String BASE_URL = "http://adserver.example";

    /**
     * clipType values for requestVideoUrl: CLIP_TYPE_ID sends the identifier as contentID, and any
     * other value sends it as url.
     */
    public static final int CLIP_TYPE_ID = 1;
    public static final int CLIP_TYPE_URL = 2;

    private static final String URL_PATH_VIDEO = "/getAds";
    private static final String URL_PATH_AD_ACK = "/adClicked";
    private static final String URL_PATH_ACTIVITY_LOG = "/asyncContent/a";
    private static final String URL_PATH_VIDEO_ACK = "/adServed";
    private static final String SHARED_PREF_NAME = "rhythm_ad_prefs";

    public static final String PROP_HTTP_TIMEOUT = "http-timeout";

    private final String LOGCLASS = "rhythm.android.Server";

    private final String mUserID;
    private final BasicHeader mUserHeader, mUaHeader;
    private final BasicHeader mAcceptEncodingHdr, mNoTransformHeader;

    private final String mCarrier;
    private final HttpClient mHttpClient;
    private final ThreadPoolExecutor mThreadPool;
    private final String mBaseUri;
    /**
     * Prefix of every getAds address, holding the user, device and appId parameters; the request
     * methods append with +=, which builds a new string and leaves this one unchanged.
     */
    private String mBaseVideoUri;
    private Context context;

    /**
     * Order matters here: context must be set before determineUserId and getBaseUri read it, and
     * mCarrier before addDeviceString puts it into the user agent.
     */
    public Server(Context ctx, String carrier) {
        context = ctx;
        mCarrier = carrier;
        mUserID = determineUserId(context);
        // Five fixed threads and up to 50 waiting jobs; with 5 running and 50 queued, execute
        // throws RejectedExecutionException, which each request method catches and answers with
        // null.
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(50);
        mThreadPool = new ThreadPoolExecutor(5, 5, 3, TimeUnit.SECONDS, queue);
        mBaseUri = getBaseUri();
        mUserHeader = new BasicHeader("user", mUserID) ;
        mUaHeader = new BasicHeader(HTTP.USER_AGENT, addDeviceString());
        mAcceptEncodingHdr = new BasicHeader("Accept-Encoding", "gzip");
        mNoTransformHeader = new BasicHeader("Cache-Control", "no-transform");

        mHttpClient = createHttpClient();

        StringBuilder builder = new StringBuilder();
        builder.append(mBaseUri).append(URL_PATH_VIDEO);
        builder.append("?user=").append(mUserHeader.getValue());
        builder.append("&ack=no").append("&device=").append(URLEncoder.encode(mUaHeader.getValue()));
        builder.append("&appId=").append(mCarrier);
        mBaseVideoUri = builder.toString();
    }
    
    /*
     * Base URL, overridable through the shared preferences
     */
    private String getBaseUri() {
    	String urlStr = BASE_URL;
		try {
			String url = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString("RHYTHM_DISPLAY_AD_BASE_URL", null);
			if (url != null && !url.trim().equals("")) urlStr = url;
		} catch (Exception e) {
		}
		if (urlStr.endsWith("/"))
			urlStr = urlStr.substring(0, urlStr.length() - 1);
		if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://"))
			urlStr = "http://" + urlStr;
		return urlStr;
    }

    public String getUserID() {
        return mUserID;
    }

    protected Header getUaHeader() {
        return mUaHeader;
    }
    
    protected Header getUserHeader(){
    	return mUserHeader;
    }
    

    /**
     * User agent text, also sent URL-encoded as the device parameter of getAds; it joins the
     * carrier, device model, OS release and SDK version with hyphens.
     */
    protected String addDeviceString() {
        return "RhythmVideoSDK-" + mCarrier + "-Android " + android.os.Build.MODEL + "-"
                + android.os.Build.VERSION.RELEASE + "-" + AdManager.getVersion();
    }
    
    /**
     * A null or blank ANDROID_ID gives DROIDemulator, and a SecurityException gives DROIDunknown.
     * Because the constructor calls this protected method, an override runs before the subclass's
     * own fields are set.
     */
    protected String determineUserId(Context ctx) {
        // Read android device ID, prepend string so its string type
    	String id; 
        try {
            id = android.provider.Settings.System.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if(id == null || id.trim().length() == 0) {
            	id = "emulator";
            }
            id = "DROID"+id;
        } catch (SecurityException e) {
            Log.w("rhythm.android.Server", "Could not read subscriber id");
            id = "DROIDunknown";
        }
        return id;
    }

    private HttpClient createHttpClient() {
        // Create an HTTP client
        HttpParams httpParams = new BasicHttpParams();

        // Connect and read waits are each capped at 5000 ms; a timeout reaches the handler as
        // MSG_ERROR.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        // With stale checking off, a pooled connection the server has already closed is not tested
        // before it is reused.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        Log.i(LOGCLASS, "Connection with no stale checking, timeouts = 5000");

        HttpClientParams.setAuthenticating(httpParams, false);
        HttpClientParams.setRedirecting( httpParams, true);

        SchemeRegistry sr = new SchemeRegistry();
        sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        sr.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The five pool threads share this one client, so its connection manager has to be
        // thread-safe.
        ClientConnectionManager mgr = new ThreadSafeClientConnManager(httpParams, sr);

        DefaultHttpClient c = new DefaultHttpClient(mgr, httpParams);

        // Every request this client sends gets the user, user-agent and no-transform headers;
        // Accept-Encoding gzip is added only to the getAds requests.
        HttpRequestInterceptor hrIntercept = new HttpRequestInterceptor() {
            public void process(HttpRequest r, org.apache.http.protocol.HttpContext ctx) {
                r.addHeader(mUserHeader);
                r.addHeader(mUaHeader);
                r.addHeader(mNoTransformHeader);
            }
        };
        c.addRequestInterceptor(hrIntercept);

        return c;
    }

    /**
     * Queues a getAds GET and returns its runnable, or null if encoding fails or the pool rejects
     * it. A null clipIdentifier omits contentID or url, and blank targeting omits t. rtype and
     * link_type are appended as given, without encoding.
     */
    public Object requestVideoUrl(String clipIdentifier, int clipType, String rtype, String link_type, String targeting, Handler h) {
        URRun r = null;
        try {

            String url = mBaseVideoUri;
            if( clipType == CLIP_TYPE_ID) {
                if (clipIdentifier != null) {
                    url += "&contentID=" + URLEncoder.encode(clipIdentifier, "UTF-8");
                }
            } else {
                if (clipIdentifier != null) {
                    url += "&url=" + URLEncoder.encode(clipIdentifier, "UTF-8");
                }
            }

            url += "&channel=video";
            url += "&delivery=progressiveDownload";
            url += "&v=3";
            url += "&rtype=" + rtype + "&link_type=" + link_type;
            if (targeting != null && !targeting.trim().equals("")) {
                url += "&t=" + URLEncoder.encode(targeting);
            }

            Log.v(LOGCLASS,"fetching video url: " + url);

            HttpGet hg = new HttpGet(url);

            hg.addHeader(mAcceptEncodingHdr);
            r = new XmlRequestor(hg, h);
            mThreadPool.execute(r);
        } catch (UnsupportedEncodingException ex) {
            Log.e(LOGCLASS, "Rejected getAds, URL encoding failed", ex);
            r = null;
        } catch (RejectedExecutionException ex) {
            Log.e(LOGCLASS, "Rejected getAds queue add for " + clipIdentifier, ex);
            r = null;
        }
        return r;
    }

    /**
     * Shorter getAds GET, without channel, delivery, version or targeting. contentId is encoded
     * unconditionally, so it must not be null.
     */
    public Object requestLongformVideoUrl(String contentId, String rtype, String link_type, Handler h) {
        URRun r = null;
        try {

            String url = mBaseVideoUri;
            url += "&contentID=" + URLEncoder.encode(contentId, "UTF-8");
            url += "&rtype=" + rtype + "&link_type=" + link_type;
            HttpGet hg = new HttpGet(url);

            hg.addHeader(mAcceptEncodingHdr);
            r = new XmlRequestor(hg, h);
            mThreadPool.execute(r);
        } catch (UnsupportedEncodingException ex) {
            Log.e(LOGCLASS, "Rejected getAds, URL encoding failed", ex);
            r = null;
        } catch (RejectedExecutionException ex) {
            Log.e(LOGCLASS, "Rejected getAds queue add for " + contentId, ex);
            r = null;
        }
        return r;
    }

    /**
     * Posts an adServed acknowledgement with every value in the query and no body. requestId and
     * clip must be non-null, and Double.toString turns 0.75 into completed=0.75 and 1 into
     * completed=1.0.
     */
    public Object ackVideo(String requestId, String clip, double clipPercent, Handler h) {
        URRun r = null;
        try {
            String strUrl = mBaseUri + URL_PATH_VIDEO_ACK;
            strUrl += "?requestId=" + URLEncoder.encode(requestId, "UTF-8");
            strUrl += "&id=" + URLEncoder.encode(clip, "UTF-8");
            strUrl += "&completed=" + Double.toString(clipPercent);
            strUrl += "&carrier=" + mCarrier;

            HttpPost hp = new HttpPost(strUrl);
            r = new HttpRequestor(hp, h, true);
            mThreadPool.execute(r);
        } catch (UnsupportedEncodingException ex) {
            Log.e(LOGCLASS, "Rejected adServed, URL encoding failed", ex);
            r = null;
        } catch (RejectedExecutionException ex) {
            Log.e(LOGCLASS, "Rejected adServed queue add for " + requestId + "(clip = " + clip + ")", ex);
            r = null;
        }
        return r;
    }

    public Object submitActivityLog(String body, String contentType, Handler h) {
        URRun r = null;
        try {
            String strUrl = mBaseUri + URL_PATH_ACTIVITY_LOG;
            strUrl += "?carrier=" + mCarrier;
            strUrl += "&v=2";

            HttpPost hp = new HttpPost(strUrl);
            StringEntity se = new StringEntity(body, "UTF-8");
            hp.setEntity(se);

            hp.addHeader(new BasicHeader(HTTP.CONTENT_TYPE, contentType));
            r = new HttpRequestor(hp, h, true);
            mThreadPool.execute(r);
        } catch (UnsupportedEncodingException ex) {
            Log.e(LOGCLASS, "Rejected feedback, body encoding failed", ex);
            r = null;
        } catch (RejectedExecutionException ex) {
            Log.e(LOGCLASS, "Rejected feedback ", ex);
            r = null;
        }
        return r;
    }

    public Object ackAdClick(String requestId, String clip, byte webType, Handler h) {
        return ackAdClick(requestId, clip, webType, h, false);
    }

    /**
     * webType is appended as its decimal value, so 3 gives action=3; isInterstitial adds
     * channel=interstitial before the version and carrier.
     */
    public Object ackAdClick(String requestId, String clip, byte webType, Handler h, boolean isInterstitial) {
        URRun r = null;
        try {
            StringBuilder strUrl = new StringBuilder();
            strUrl.append(mBaseUri).append(URL_PATH_AD_ACK);
            strUrl.append("?requestId=").append(URLEncoder.encode(requestId, "UTF-8"));
            strUrl.append("&id=").append(URLEncoder.encode(clip, "UTF-8"));
            strUrl.append("&action=").append(webType);
            if( isInterstitial ) {
                strUrl.append("&channel=interstitial");
            }
            strUrl.append("&v=2&carrier=").append(mCarrier);

            HttpPost hp = new HttpPost(strUrl.toString());
            r = new HttpRequestor(hp, h, true);
            mThreadPool.execute(r);
        } catch (UnsupportedEncodingException ex) {
            Log.e(LOGCLASS, "Rejected adClicked, URL encoding failed", ex);
            r = null;
        } catch (RejectedExecutionException ex) {
            Log.e(LOGCLASS, "Rejected adClicked queue add for " + requestId + "(ad = " + clip + ")", ex);
            r = null;
        }
        return r;
    }

    /**
     * Runs one request on a pool thread and reports to mHandler, which delivers the messages on
     * its own looper thread; subclasses only decide how a response fills the message.
     */
    private abstract class URRun implements Runnable {
        private final Handler mHandler;
        private final HttpUriRequest mReq;

        public URRun(HttpUriRequest r, Handler h) {
            mReq = r;
            mHandler = h;
        }

        public final void run() {
            // One message is obtained before the request and sent in finally, so the handler
            // receives it whether the request succeeds or fails.
            Message msg = mHandler.obtainMessage(MSG_HTTP);
            msg.what = MSG_HTTP;
            // The body runs once, with i at 0; break after success and the loop test after a
            // failure both end run.
            for (int i = 0; i < 1; i++) {
                try {
                    HttpResponse hResp = null;
                    if (i == 0) {
                        Log.i(LOGCLASS, "Network request " + mReq.getMethod() + " " + mReq.getURI());
                        // MSG_STARTED goes out as a separate empty message before the network
                        // call, so the handler sees it first.
                        mHandler.sendEmptyMessage(MSG_STARTED);
                        hResp = mHttpClient.execute(mReq);
                    }
                    setResponseObject(msg, hResp);
                    break;
                } catch (Exception ex) {
                    msg.what = MSG_ERROR;
                    msg.obj = ex;
                    Log.e(Server.class.getSimpleName(), "Error fetching url: " + mReq.getURI().toString(), ex);
                } finally {
                    mHandler.sendMessage(msg);
                }
            }
        }

        protected abstract void setResponseObject(Message msg, HttpResponse resp) throws Exception;
    }

    /**
     * Accepts only status 200 with a Content-Type of application/xml or text/xml; any other
     * response has its body drained and becomes MSG_ERROR through the thrown IOException.
     */
    private class XmlRequestor extends URRun {
        public XmlRequestor(HttpUriRequest r, Handler h) {
            super(r, h);
        }

        @Override
        protected void setResponseObject(Message msg, HttpResponse hResp) throws IOException, SAXException, ParserConfigurationException {
            if (hResp.getStatusLine().getStatusCode() != 200) {
                releaseEntity(hResp);
                throw new IOException("Bad HTTP status: " + hResp.getStatusLine().getStatusCode());
            }

            Header ctype = hResp.getFirstHeader(HTTP.CONTENT_TYPE);
            if (ctype == null || (!ctype.getValue().equals("application/xml")) && (!ctype.getValue().equals("text/xml"))) {
                releaseEntity(hResp);
                throw new IOException("Bad content type status: " + (ctype == null ? "" : ctype));
            }

            msg.what = MSG_XML;
            msg.obj = new ParsedXmlResponse(hResp);
        }

        /**
         * Drains the body so the connection is returned to the shared manager before the error is
         * thrown.
         */
        private void releaseEntity(HttpResponse hResp) throws IOException {
            HttpEntity e = hResp.getEntity();
            if (e != null) {
                e.consumeContent();
            }
        }
    }

    /**
     * Reports MSG_HTTP with the status code in arg1 and the bodiless response in obj. With discard
     * false it throws, which run reports as MSG_ERROR; every caller in this class passes true.
     */
    private class HttpRequestor extends URRun {
        private final boolean discard;

        public HttpRequestor(HttpUriRequest r, Handler h, boolean discard) {
            super(r, h);
            this.discard = discard;
        }

        @Override
        protected void setResponseObject(Message msg, HttpResponse hResp) throws IOException {
            // make sure the response body gets consumed
            HttpEntity e = hResp.getEntity();
            if (e != null) {
                e.consumeContent();
                // Clearing the entity after consuming it means the response handed to the handler
                // carries no body.
                hResp.setEntity(null);
            }

            if (!discard) {
                throw new UnsupportedOperationException("No reading HTTP yet");
            } else {
                msg.what = MSG_HTTP;
                msg.arg1 = hResp.getStatusLine().getStatusCode();
                msg.obj = hResp;
            }
        }
    }
}
