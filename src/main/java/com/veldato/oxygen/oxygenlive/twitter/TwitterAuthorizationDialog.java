package com.veldato.oxygen.oxygenlive.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldato.oxygen.oxygenlive.managers.TwitterMgr;

/**
 * Shows the Twitter authorize page. When the page redirects to TwitterMgr.CALLBACK_URL, the
 * oauth_verifier of that redirect goes to the listener; a denial or the back key reports a null
 * error, and a page that fails to load reports its error text.
 */
public class TwitterAuthorizationDialog extends Dialog {

	private final TwitterAuthorizationListener mListener;

	public TwitterAuthorizationDialog(Context context, String authorizeUrl, TwitterAuthorizationListener listener) {
		super(context);
		mListener = listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		setContentView(webView);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.didFailWithError(null);
			}
		});

		webView.loadUrl(authorizeUrl);
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith(TwitterMgr.CALLBACK_URL)) {
				return false;
			}

			// A denied request comes back without a verifier.
			String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
			if (verifier != null) {
				mListener.didFinishWithOauthVerifier(verifier);
			} else {
				mListener.didFailWithError(null);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mListener.didFailWithError(description);
		}
	};
}
