/*
 * Exercises the rhythmAd block against LocalAdServer, a JUnit rule that answers canned paths and
 * records the requests it receives. Each test sets the answers first, then opens view 5201 with
 * one ad block of type Banner or Interstitial. The block asks /getAds and loads the returned
 * creative into a WebView. The helpers finish that page load by hand through the shadow
 * WebViewClient. The tests cover banner visibility, the charset of a gzipped HTML answer, the
 * served and clicked reports, and the close event when no ad comes.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.qualara.android.LocalAdServer;
import com.qualara.android.ad.AdView;
import com.qualara.android.ad.MediaPlayerActivity;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The rhythmAd block: a banner or interstitial served by the local ad server. */
@RunWith(RobolectricTestRunner.class)
public class RhythmAdControllerTest {

	/**
	 * A new server per test, so answers set in one test do not carry into the next.
	 */
	@Rule
	public final LocalAdServer ads = new LocalAdServer();

	/** Opens view 5201 holding one rhythmAd block of the given type; its "close" switches to view 4973. */
	private AppViewControllerActivity openAd(String adType) throws Exception {
		// The block sits in the bottom segment. Its appId 77 appears in every ad request checked
		// below, and its close event is the one the no-ad test sees as a start of view 4973.
		return AppRunner.openView("<app id='523' xv='1'><nav/>"
				+ "<block id='31201' type='rhythmAd' appId='77' adType='" + adType + "'>"
				+ "<event name='close' method='appSwitch3'/></block>"
				+ "<view id='5201'><segment anchor='top'/><segment anchor='middle'/>"
				+ "<segment anchor='bottom'><block id='31201'/></segment></view></app>", "5201");
	}

	/**
	 * Answers /getAds with one ad, request r1 and ad a1, whose creative is on the same server;
	 * both ids come back in the adServed and adClicked reports.
	 */
	private void serveAd() {
		ads.answer("/getAds", "text/xml", "<adResponse requestId='r1'>"
				+ "<ad id='a1' title='Spring sale' url='" + ads.url("/creative.html") + "'/></adResponse>");
	}

	private static ShadowWebView webOf(AppViewControllerActivity activity) {
		// Looks the WebView up on each call, so polling lambdas always read the current view.
		return shadowOf(AppRunner.find(activity.getWindow().getDecorView(), WebView.class));
	}

	/** Waits for the ad's page to be asked for, then finishes loading it as the WebView would. */
	private static WebView loadPage(AppViewControllerActivity activity) throws InterruptedException {
		WebView web = AppRunner.find(activity.getWindow().getDecorView(), WebView.class);
		// The shadow WebView only records loadUrl and loads nothing, so the URL is polled and
		// onPageFinished is called with it to finish the load.
		LocalAdServer.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return web;
	}

	@Test
	public void bannerShowsOnceItsPageHasLoaded() throws Exception {
		serveAd();
		AppViewControllerActivity activity = openAd("Banner");
		AdView adView = AppRunner.find(activity.getWindow().getDecorView(), AdView.class);
		View layout = (View) adView.getParent();

		// The banner request carries channel=banner and delivery=html before the size fields, and
		// the ad's layout stays GONE until the page has finished.
		assertTrue(ads.awaitRequest("GET /getAds?").startsWith("GET /getAds?appId=77&channel=banner&delivery=html&w="));
		assertEquals(View.GONE, layout.getVisibility());

		assertEquals(ads.url("/creative.html"), shadowOf(loadPage(activity)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	public void gzippedHtmlAdIsReadInTheCharsetOfItsContentType() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		// The body is encoded in ISO-8859-1, where é is a single byte, and then gzipped; read as
		// UTF-8 it would come out garbled, so the assertions show the block unzips it and uses the
		// charset named in Content-Type.
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			out.write("<p>Caf\u00e9 deals</p>".getBytes("ISO-8859-1"));
		}
		// Here /getAds returns the HTML itself rather than an XML ad list, so the block hands it
		// to the WebView as data with an encoding.
		ads.answer("/getAds", 200, zipped.toByteArray(),
				"Content-Type", "text/html; charset=ISO-8859-1", "Content-Encoding", "gzip");
		AppViewControllerActivity activity = openAd("Banner");

		LocalAdServer.await(() -> webOf(activity).getLastLoadData() != null);
		assertEquals("<p>Caf\u00e9 deals</p>", webOf(activity).getLastLoadData().data);
		assertEquals("ISO-8859-1", webOf(activity).getLastLoadData().encoding);
	}

	@Test
	public void interstitialIsAcknowledgedWhenShown() throws Exception {
		serveAd();
		AppViewControllerActivity activity = openAd("Interstitial");

		// Interstitial requests use channel=interstitial and carry no delivery field.
		assertTrue(ads.awaitRequest("GET /getAds?").startsWith("GET /getAds?appId=77&channel=interstitial&w="));
		loadPage(activity);

		// Once the page has finished loading, the served report echoes request r1 and ad a1 with
		// completed=100.0.
		assertEquals("POST /adServed?requestId=r1&id=a1&channel=interstitial&completed=100.0&appId=77&v=2",
				ads.awaitRequest("POST /adServed"));
	}

	@Test
	public void interstitialWithNoAdHidesAndRunsItsCloseEvent() throws Exception {
		// A 204 with an empty body means no ad, and the block then hides its AdView and runs the
		// close event.
		ads.answer("/getAds", 204, new byte[0]);
		AppViewControllerActivity activity = openAd("Interstitial");

		// A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
		// a local variable.
		Intent[] next = new Intent[1];
		LocalAdServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("4973", next[0].getStringExtra("view"));
		assertEquals(View.GONE, AppRunner.find(activity.getWindow().getDecorView(), AdView.class).getVisibility());
	}

	@Test
	public void clickThroughFollowsTheRedirectToTheAdsVideoAndIsCounted() throws Exception {
		serveAd();
		String video = ads.url("/spring.mp4");
		// The click URL redirects to a rhythm.sdk command URL whose url parameter is the encoded
		// video address.
		ads.answer("/click", 302, new byte[0], "Location", "http://rhythm.sdk?cmd=video&url=" + Uri.encode(video));
		AppViewControllerActivity activity = openAd("Banner");
		WebView web = loadPage(activity);

		// True means the block took over the click instead of letting the WebView navigate to it.
		assertTrue(webOf(activity).getWebViewClient().shouldOverrideUrlLoading(web, ads.url("/click")));

		// The click report carries the same request and ad ids on the banner channel, with
		// action=12.
		assertEquals("POST /adClicked?requestId=r1&id=a1&channel=banner&appId=77&v=2&action=12",
				ads.awaitRequest("POST /adClicked"));
		// The player start is read from the application's shadow rather than from the screen's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(video, started.getStringExtra("MEDIA_URL"));
	}
}
