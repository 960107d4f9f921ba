/*
 * Runs a Twitter sign-in and status-posting flow for an Android activity, using signpost OAuth
 * over Apache HttpClient. post and login start an action; getRequestToken and getAccessToken do
 * their network work on background threads, and URLRequest replies come back through
 * finishWithData, which moves to the UI thread and works out which step a reply belongs to from
 * which static fields are still null. The user approves access in an authorization dialog that
 * returns a verifier, then edits the text in a post dialog before sendPost signs and sends it.
 * Tokens, the screen name and the pending action are static, so every instance shares them.
 * Outcomes are reported as named view events through AppResource.
 */
package com.veldato.oxygen.oxygenlive.managers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ESPrivateData;
import com.veldato.oxygen.oxygenlive.models.parsers.XmlDocument;
import com.veldato.oxygen.oxygenlive.reporting.ReportingMgr;
import com.veldato.oxygen.oxygenlive.twitter.TwitterAuthorizationDialog;
import com.veldato.oxygen.oxygenlive.twitter.TwitterAuthorizationListener;
import com.veldato.oxygen.oxygenlive.twitter.TwitterPostDialog;
import com.veldato.oxygen.oxygenlive.twitter.TwitterPostDialogListener;
import com.veldato.oxygen.oxygenlive.urlshorteners.URLShortener;
import com.veldato.oxygen.oxygenlive.urlshorteners.URLShortenerDelegate;
import com.veldato.oxygen.oxygenlive.util.URLRequest;
import com.veldato.oxygen.oxygenlive.util.URLRequestDelegate;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own delegate for network replies, the authorization dialog and the post dialog, so
 * all three report back into the methods below.
 */
public class TwitterMgr implements URLRequestDelegate, TwitterAuthorizationListener, TwitterPostDialogListener {
	private static final String CLASS_TAG = TwitterMgr.class.getSimpleName();

	private static final String TWITTER_LOGIN_FAILED_MSG = "Your Twitter account could not be accessed.";
	private static final String TWITTER_POST_FAILED_MSG = "Your Twitter status could not be updated.";
	private static final String URL_PATTERN = "https?://[^ ]*";
	/**
	 * Can be overridden by a system property; every endpoint URL below is built from it when an
	 * instance is created.
	 */
	private final String API_URL = System.getProperty("oxygenlive.twitter.url", "https://api.twitter.com");
	private final String REQUEST_TOKEN_URL = API_URL + "/oauth/request_token";
	private final String ACCESS_TOKEN_URL = API_URL + "/oauth/access_token";
	private final String AUTHORIZE_URL = API_URL + "/oauth/authorize";
	/**
	 * Passed as the OAuth callback when the request token is retrieved.
	 */
	public static final String CALLBACK_URL = "http://www.elrevio.com/oauth_callback";
	private final String UPDATE_STATUS_URL = API_URL + "/1/statuses/update.xml";
	private final String USERS_SHOW_URL = API_URL + "/1/users/show.xml";
	/**
	 * Shared signer: it holds the consumer key and secret plus whichever token was set on it last,
	 * and the request-token and access-token steps read their results back from it.
	 */
	private static OAuthConsumer consumer;
	private static OAuthProvider provider;

	private AppViewControllerActivity mContext;
	private TwitterAuthorizationDialog mAuthorizationView;
	private TwitterPostDialog mPostView;
	private URLRequest mRequest;
	private ProgressDialog mBusyDialog;
	private URLShortener mUrlShortener;

	/**
	 * Besides holding the avatar URL, its null state routes replies in finishWithData, and cleanup
	 * never clears it.
	 */
	public static String mPictureUrl;
	public static String mScreenName;
	private static String mOauthRequestToken;
	private static String mOauthRequestSecret;
	private static String mOauthVerifier;
	/**
	 * Once set, nothing in this class clears it, so later posts and logins skip authorization.
	 */
	private static String mOauthAccessToken;
	private static String mOauthAccessSecret;
	/**
	 * Blocks overlapping dialog-driven actions; silent posts neither check nor set it.
	 */
	private static TwitterMgrAction mPendingAction;
	/**
	 * Text being posted; the shortener delegates and the post dialog both rewrite it before it is
	 * sent.
	 */
	private String mPendingStatusText;
	/**
	 * Sent with share tracking, then cleared once the result has been logged.
	 */
	private String mPendingReportingValue;
	
	/*
	 * this is the delegate we use for foreground (normal) post handling
	 */
	protected class TwitterURLShortenerDelegate implements URLShortenerDelegate {
		@Override
		public void finishWithResult(final String data) {
			// Applies the result on the UI thread, whatever thread the shortener calls back on,
			// because it touches dialogs and shared fields.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeBusyDialog();
					mPendingStatusText = mPendingStatusText.replace(mUrlShortener.getUrl(), data);
					mUrlShortener = null;
					showPostView();
				}
			});
		}

		@Override
		public void failedWithError(final String error) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeBusyDialog();
					// On failure the long URL stays in the text and the post dialog opens anyway.
					mUrlShortener = null;
					LogMgr.error(CLASS_TAG, String.format("url shortener failed with error %s", error));
					showPostView();
				}
			});
		}
	}

	/*
	 * this is the delegate we use for silent post handling
	 */
	protected class TwitterSilentURLShortenerDelegate implements URLShortenerDelegate {
		@Override
		public void finishWithResult(final String data) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Silent path: the shortened text is posted at once, with no dialog.
					mPendingStatusText = mPendingStatusText.replace(mUrlShortener.getUrl(), data);
					mUrlShortener = null;
					postSilent(mPendingStatusText);
				}
			});
		}

		@Override
		public void failedWithError(final String error) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A failed shortening still posts the original, unshortened text.
					mUrlShortener = null;
					LogMgr.error(CLASS_TAG, String.format("url shortener failed with error %s", error));
					postSilent(mPendingStatusText);
				}
			});
		}
	}

	/**
	 * Created lazily in startUrlShortener and reused for later posts.
	 */
	private URLShortenerDelegate mUrlShortenerDelegate;
	private URLShortenerDelegate mSilentUrlShortenerDelegate;

	/**
	 * Type of action currently happening to the Twitter API.
	 */
	private enum TwitterMgrAction {
		/**
		 * None means no dialog-driven action is running, so a new one may start.
		 */
		None, Login, Post
	}

	/**
	 * Constructor for TwitterMgr.
	 * 
	 * @param context
	 *            activity used to show dialogs and run on the UI thread.
	 */
	public TwitterMgr(AppViewControllerActivity context) {
		mContext = context;
		// Because this field is static, creating an instance also clears an action started by an
		// earlier instance.
		mPendingAction = TwitterMgrAction.None;
		// The consumer key and secret come from the app's private data; the provider is built from
		// the three OAuth endpoints above.
		consumer = new CommonsHttpOAuthConsumer(Util.getESPrivateString(ESPrivateData.ESTwitterConsumerKey),
				Util.getESPrivateString(ESPrivateData.ESTwitterConsumerSecret));
		provider = new CommonsHttpOAuthProvider(REQUEST_TOKEN_URL, ACCESS_TOKEN_URL, AUTHORIZE_URL);

	}

	/************************************************************************************/
	/** Public code **/
	/************************************************************************************/

	/**
	 * Post to twitter, or post it silently if isSilent is true
	 * @param statusText the status to tweet
	 * @param isSilent if true, don't bring up the post dialog
	 */
	public void post(String statusText, String reportingValue, boolean isSilent, String urlShortenerType) {
		mPendingReportingValue = reportingValue;
		
		// May yield null; startUrlShortener then reports nothing pending and the text is used as
		// is.
		mUrlShortener = URLShortener.getUrlShortenerWithType(urlShortenerType);
		// Silent posts skip the pending-action guard, the dialogs and authorization; without an
		// access token, sendPost sends nothing.
		if (isSilent) {
			mPendingStatusText = statusText;
			boolean pending = startUrlShortener(true);
			if (!pending) {
				postSilent(statusText);
			}
		} else {
			// Only one dialog-driven action may run at a time; a second call reports
			// twitterPostFailure at once and leaves the running action untouched.
			if (mPendingAction != TwitterMgrAction.None) {
				if (LogMgr.isLoggable(Log.INFO)) {
					LogMgr.info(CLASS_TAG, "action already pending " + mPendingAction);
				}
				
				AppResource.getInstance().handleViewEventUsingHandler("twitterPostFailure");
				return;
			}

			mPendingAction = TwitterMgrAction.Post;
			mPendingStatusText = statusText;

			// Get a new request token if we don't have an access token
			if (mOauthAccessToken == null) {
				getRequestToken();
				return;
			}

			// Start the url shortener
			boolean pending = startUrlShortener(false);
			if (pending) {
				showBusyDialog();
			} else {
				// Show the post view
				showPostView();
			}
		}
	}

	/**
	 * Reports twitterLoginSuccess at once if an access token already exists; otherwise marks a
	 * Login action and starts OAuth, ending later in finishWithSuccess or finishWithFailure.
	 */
	public void login() {
		if (mPendingAction != TwitterMgrAction.None) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, "action already pending " + mPendingAction);
			}
			
			AppResource.getInstance().handleViewEventUsingHandler("twitterLoginFailure");
			return;
		}

		// If we have an access token we are done, else request a new one
		if (mOauthAccessToken == null) {
			mPendingAction = TwitterMgrAction.Login;
			getRequestToken();
		} else {
			AppResource.getInstance().handleViewEventUsingHandler("twitterLoginSuccess");
		}
	}
	
	/************************************************************************************/
    /** URLRequestDelegate methods **/
    /************************************************************************************/
    
	@Override
	public void failedWithError(final String error) {
		// Called by URLRequest and also directly from postToTwitter's thread; the dialog work is
		// posted to the UI thread.
		LogMgr.error(CLASS_TAG, "request failed with error " + error);

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBusyDialog != null) {
					removeBusyDialog();
				}

				showFailureAlert();
				finishWithFailure();
			}
		});
	}

	@Override
	public void finishWithData(final StringBuilder data) {
		// Cleared on the calling thread before the UI work runs.
		mRequest = null;

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBusyDialog != null) {
					removeBusyDialog();
				}

				// Responses are routed by which fields are still null. No request token and no access
				// token means this is the request-token reply. No picture URL means this is the users/show reply.
				// Otherwise it is a status update reply. Once mPictureUrl is set, cleanup never
				// clears it, so every later response is handled as a post result.
				if (mOauthRequestToken == null && mOauthAccessToken == null) {
					String response = data.toString();
					// signpost stores the request token on the consumer while retrieving it, so
					// the token is read from there rather than parsed from this reply.
					mOauthRequestToken = consumer.getToken();
					mOauthRequestSecret = consumer.getTokenSecret();

					if (mOauthRequestToken != null && mOauthRequestSecret != null) {
						showAuthorizationView();
					} else {
						LogMgr.warn(CLASS_TAG, "request token failed with response " + response);
						showFailureAlert();
						finishWithFailure();
					}
				} else if (mPictureUrl == null) {
					// users/show reply: the avatar URL is read by XPath, which also marks sign-in
					// as complete for the routing above.
					XmlDocument xml = new XmlDocument(data.toString());
					mPictureUrl = xml.getStringForXPath("/user/profile_image_url");
					// A post that was waiting for sign-in carries on here; a plain login ends with
					// success.
					if (mPendingAction == TwitterMgrAction.Post) {
						boolean pending = startUrlShortener(false);
						if (pending) {
							showBusyDialog();
						} else {
							showPostView();
						}
					} else {
						finishWithSuccess();
					}
				} else {
					String response = data.toString();
					XmlDocument xml = new XmlDocument(response);
					// A reply containing created_at counts as a successful post; an empty value
					// means failure.
					String success = xml.getStringForXPath("/status/created_at");
					if (success.length() != 0) {
						finishWithSuccess();
					} else {
						LogMgr.warn(CLASS_TAG, String.format("post failed with response %s", response));
						showFailureAlert();
						finishWithFailure();
					}
				}
			}
		});
	}

	/**
	 * File downloads are not used here, so this callback does nothing.
	 */
	@Override
	public void finishWithFile(String path) {
		// do nothing
	}

	/************************************************************************************/
	/** TwitterAuthorizationListener callback methods **/
	/************************************************************************************/
	@Override
	public void didFailWithError(String error) {
		// A null error is treated as a cancel: it is logged and ends the action as a failure, but
		// shows no alert.
		String s = error == null ? "" : error;
		LogMgr.warn(CLASS_TAG, String.format("authorization failed with error %s", s));
		removeAuthorizationView();

		if (error != null) {
			showFailureAlert();
		}

		finishWithFailure();
	}

	@Override
	public void didFinishWithOauthVerifier(String oauthVerifier) {
		// Kept in a static field so the background thread in getAccessToken can read it.
		mOauthVerifier = oauthVerifier;
		removeAuthorizationView();
		getAccessToken();
	}

	/************************************************************************************/
	/** TwitterPostDialogListener callback methods **/
	/************************************************************************************/
	@Override
	public void didCancel() {
		// Cancelling the edit dialog ends the post as a failure, which also clears the pending
		// text.
		removePostView();
		finishWithFailure();
	}

	@Override
	public void didFinishWithText(String text) {
		removePostView();
		// The user's edited text replaces the pending text before sending.
		mPendingStatusText = text;
		sendPost();
	}

	/************************************************************************************/
	/** Private code **/
	/************************************************************************************/
	/**
	 * Request a request token from twitter. Once the token is retrieved the function finishWithData will be called.
	 */
	private void getRequestToken() {
		// Network work runs off the UI thread; results go back to the UI thread through
		// finishWithData or the catch block.
		new Thread() {
			@Override
			public void run() {
				String authUrl = null;
				try {
					// On an exception authUrl stays null, so the follow-up request below is
					// skipped.
					authUrl = provider.retrieveRequestToken(consumer, CALLBACK_URL);
				} catch (Exception e) {
					LogMgr.warn(CLASS_TAG, "request token failed with " + e.getMessage());
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFailureAlert();
							finishWithFailure();
						}
					});
				}

				// After a successful exchange, an unsigned POST to the same endpoint is sent
				// through URLRequest; its reply reaches finishWithData, which takes the token from
				// the consumer.
				if (authUrl != null) {
					HttpPost post = new HttpPost(REQUEST_TOKEN_URL);
					// Turns off the Expect: 100-continue handshake for this POST.
					post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
					mRequest = new URLRequest(post);
					mRequest.start(TwitterMgr.this);
				}
			}
		}.start();
	}

	/**
	 * Request an access token from twitter. Once the user info is retrieved the function finishWithData will be called.
	 */
	private void getAccessToken() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Trades the verifier for an access token, which the consumer then holds.
					provider.retrieveAccessToken(consumer, mOauthVerifier);
					mOauthAccessToken = consumer.getToken();
					mOauthAccessSecret = consumer.getTokenSecret();

					// The screen name comes from the access-token reply; with screen_name=example
					// the lookup URL ends in users/show.xml?screen_name=example.
					mScreenName = provider.getResponseParameters().getFirst("screen_name");
					String url = String.format("%s?screen_name=%s", USERS_SHOW_URL, mScreenName);
					mRequest = new URLRequest(url);
					mRequest.start(TwitterMgr.this);
				} catch (Exception e) {
					LogMgr.warn(CLASS_TAG, "access token failed with " + Log.getStackTraceString(e));
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFailureAlert();
							finishWithFailure();
						}
					});
				}
			}
		}.start();
	}

	private void sendPost() {
		// The busy dialog stays up until finishWithData or failedWithError removes it.
		showBusyDialog();
		sendPost(mPendingStatusText, false);
	}

	
	private void postSilent(String statusText) {
		sendPost(statusText, true);
	}

	/**
	 * Send the post.
	 */
	private void sendPost(String statusText, boolean isSilent) {
		// Without an access token nothing is sent and no callback fires.
		if (mOauthAccessToken != null) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String s = statusText;
			// Longer text is cut: a 150-character status becomes its first 139 characters.
			if (s.length() > 140) {
				s = s.substring(0, 139);
			}
			nvps.add(new BasicNameValuePair("status", s));
			postToTwitter(UPDATE_STATUS_URL, nvps, isSilent);
		}
	}

	private void showAuthorizationView() {
		// Adds the request token as a query parameter, so the dialog opens the approval page for
		// this token.
		String url = String.format("%s?oauth_token=%s", AUTHORIZE_URL, mOauthRequestToken);
		// Reused while set; cleanup nulls it, so the next flow builds a new dialog.
		if (mAuthorizationView == null) {
			mAuthorizationView = new TwitterAuthorizationDialog(mContext, url, this);
		}
		mAuthorizationView.show();
	}

	private void removeAuthorizationView() {
		if (mAuthorizationView != null) {
			mAuthorizationView.hide();
		}
	}

	private void showPostView() {
		if (mPostView == null) {
			mPostView = new TwitterPostDialog(mContext, this);
		}

		mPostView.show();
		// The title text is set after show.
		mPostView.setTwitterTitleText(mPendingStatusText);
		mPostView.showKeyboard();
	}

	private void removePostView() {
		if (mPostView != null) {
			mPostView.dismiss();
		}
	}

	private void showBusyDialog() {
		if (mBusyDialog == null) {
			mBusyDialog = new ProgressDialog(mContext);
		}

		mBusyDialog.setMessage(" ... ");
		// Shown through the activity's dialog management under its own id.
		mContext.showDialog(61430, mBusyDialog);
	}

	private void removeBusyDialog() {
		if (mBusyDialog != null) {
			mBusyDialog.dismiss();
		}
	}

	private AlertDialog getAlertBuilder(String message) {
		// Builds an error alert whose single Okay button just cancels it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("Error").setMessage(message)
				.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		return builder.create();
	}

	private void showFailureAlert() {
		// The message depends on the pending action, so this must run before finishWithFailure
		// resets that action to None.
		if (mPendingAction == TwitterMgrAction.Post) {
			mContext.showDialog(61431, getAlertBuilder(TWITTER_POST_FAILED_MSG));
		} else {
			mContext.showDialog(61432, getAlertBuilder(TWITTER_LOGIN_FAILED_MSG));
		}
	}

	/**
	 * Returns true only when a shortener exists and the text holds a URL; the caller then waits
	 * for the delegate instead of going on.
	 */
	private boolean startUrlShortener(boolean isSilent) {
		boolean pending = false;
		if (mUrlShortener != null) {
			// Extract the url from the string
			String url = null;
			Pattern p = Pattern.compile(URL_PATTERN);
			Matcher myMatcher = p.matcher(mPendingStatusText);
			// Only the first URL in the text is shortened.
			if (myMatcher.find() == true) {
				url = mPendingStatusText.substring(myMatcher.start(), myMatcher.end());
			}

			// Kick off the url shortener operation
			if (!TextUtils.isEmpty(url)) {
				URLShortenerDelegate delegate;
				mUrlShortener.setUrl(url);
				if(isSilent){
					if(mSilentUrlShortenerDelegate == null) {
						mSilentUrlShortenerDelegate = new TwitterSilentURLShortenerDelegate();
					}
					delegate = mSilentUrlShortenerDelegate;
				} else {
					if(mUrlShortenerDelegate == null){
						mUrlShortenerDelegate = new TwitterURLShortenerDelegate();
					}
					delegate = mUrlShortenerDelegate;
				}
				mUrlShortener.start(delegate);
				pending = true;
			} 
		}
		return pending;
	}

	private void finishWithSuccess() {
		if (mPendingAction == TwitterMgrAction.Post) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, "post succeeded");
			}
			
			mPendingAction = TwitterMgrAction.None;
			mPendingStatusText = null;
			// Records the share as a success before the reporting value is cleared.
			TrackingMgr.getInstance().logShare("twitter", mPendingReportingValue, ReportingMgr.ReportingLogResult.Success);
			mPendingReportingValue = null;
			
			AppResource.getInstance().handleViewEventUsingHandler("twitterPostSuccess");
		} else {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, "login succeeded");
			}
			mPendingAction = TwitterMgrAction.None;
			AppResource.getInstance().handleViewEventUsingHandler("twitterLoginSuccess");
		}
	}

	private void finishWithFailure() {
		// Clears the request-token state and dialogs, but keeps the access token and avatar URL,
		// so a failed post does not force a new sign-in.
		cleanup();

		if (mPendingAction == TwitterMgrAction.Post) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, "post failed");
			}
			
			mPendingAction = TwitterMgrAction.None;
			mPendingStatusText = null;
			AppResource.getInstance().handleViewEventUsingHandler("twitterPostFailure");
		} else {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, "login failed");
			}
			
			mPendingAction = TwitterMgrAction.None;
			AppResource.getInstance().handleViewEventUsingHandler("twitterLoginFailure");
		}
	}

	private void cleanup() {
		mRequest = null;
		mOauthRequestToken = null;
		mOauthRequestSecret = null;
		mOauthVerifier = null;
		mAuthorizationView = null;
		// Nulling the dialogs makes the next show build fresh ones.
		mPostView = null;
	}

	private void postToTwitter(final String url, final List<NameValuePair> nvps, final boolean isSilent) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost(url);

					if (nvps != null) {
						post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					}
					post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
					// The access token is set on the shared consumer just before signing,
					// replacing any request token left there.
					consumer.setTokenWithSecret(mOauthAccessToken, mOauthAccessSecret);
					consumer.sign(post);

					mRequest = new URLRequest(post);
					if (isSilent) {
						// Silent posts pass no delegate, so their reply is never checked.
						mRequest.start(null);
					} else {
						mRequest.start(TwitterMgr.this);
					}
				} catch (IOException e) {
					LogMgr.error(CLASS_TAG, "IOException", e);
					// Errors on non-silent posts go through failedWithError, which shows the alert
					// and ends the action.
					if (!isSilent) {
						failedWithError(e.getMessage());
					}
				} catch (OAuthMessageSignerException e) {
					LogMgr.error(CLASS_TAG, "AndroidOAuth: " + "OAuthMessageSignerException: " + e.getMessage());
					if (!isSilent) {
						failedWithError(e.getMessage());
					}
				} catch (OAuthExpectationFailedException e) {
					LogMgr.error(CLASS_TAG, "AndroidOAuth: " + "OAuthExpectationFailedException: " + e.getMessage());
					if (!isSilent) {
						failedWithError(e.getMessage());
					}
				} catch (OAuthCommunicationException e) {
					LogMgr.error(CLASS_TAG, "AndroidOAuth: " + "OAuthCommunicationException: " + e.getMessage());
					if (!isSilent) {
						failedWithError(e.getMessage());
					}
				}
			}
		}.start();

		// log the share with an unknown result
		TrackingMgr.getInstance().logShare("twitter", mPendingReportingValue, ReportingMgr.ReportingLogResult.Unknown);
		// The unknown-result share is logged on the calling thread right after the thread starts,
		// before the outcome is known; silent posts never reach finishWithSuccess, so their
		// reporting value is cleared here.
		if (isSilent) {
			mPendingReportingValue = null;
		}
	}
}
