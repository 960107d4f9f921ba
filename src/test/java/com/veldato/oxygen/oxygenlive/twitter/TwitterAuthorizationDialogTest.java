package com.veldato.oxygen.oxygenlive.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldato.oxygen.oxygenlive.managers.TwitterMgr;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The authorize page's redirect to the callback hands over the verifier, or reports a denial. */
@RunWith(RobolectricTestRunner.class)
public class TwitterAuthorizationDialogTest {
	private final List<String> events = new ArrayList<String>();

	@Test
	public void callbackRedirectGivesTheVerifierOrADenial() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterAuthorizationDialog dialog = new TwitterAuthorizationDialog(activity,
				"http://127.0.0.1/oauth/authorize?oauth_token=t", new TwitterAuthorizationListener() {
					public void didFailWithError(String error) {
						events.add("fail:" + error);
					}

					public void didFinishWithOauthVerifier(String verifier) {
						events.add("verifier:" + verifier);
					}
				});
		dialog.show();
		WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/oauth/authorize?oauth_token=t", shadowOf(webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView).getWebViewClient();

		assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/oauth/login"));
		assertTrue(client.shouldOverrideUrlLoading(webView, TwitterMgr.CALLBACK_URL + "?oauth_token=t&oauth_verifier=v42"));
		assertTrue(client.shouldOverrideUrlLoading(webView, TwitterMgr.CALLBACK_URL + "?denied=t"));
		assertEquals(List.of("verifier:v42", "fail:null"), events);
	}
}
