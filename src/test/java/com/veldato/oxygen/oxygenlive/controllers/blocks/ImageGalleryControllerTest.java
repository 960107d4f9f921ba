/*
 * Opens the imageGallery block over the bundled shows, after the splash has installed them, in a
 * view built from attributes the test chooses. The LocalAdServer rule answers registered paths
 * with canned responses and records the requests it gets, so the ad test can answer the gallery's
 * ad fetch and check its query. With interstitial ads on, the gallery grows by one slot once the
 * user moves past a picture. The test reaches the private ad view by reflection so it can finish
 * loading the ad page first.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualara.android.LocalAdServer;
import com.qualara.android.ad.AdView;
import com.rhythm.android.widget.PhotoGallery;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.SplashScreen;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The imageGallery block over the bundled shows, plain and with interstitial ads between the pictures. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryControllerTest {

	@Rule
	public final LocalAdServer ads = new LocalAdServer();

	@After
	public void stopViewTimer() {
		// AppResource's instance is shared between tests, so its view timer is cancelled after
		// each one.
		AppResource.getInstance().cancelViewTimer();
	}

	/** Starts the app with its bundled data, then opens a view holding one imageGallery of the shows. */
	private static AppViewControllerActivity openGallery(String... attributes) throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertNotNull(AppRunner.runUntilStarted(splash, AppViewControllerActivity.class));
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("type", "imageGallery");
		attrs.put("id", "30020");
		attrs.put("dataSource", "/1350/show");
		attrs.put("image", "[[ds:/1350/show/logopath]]");
		// Extra name, value pairs are put after the defaults and can replace them.
		for (int i = 0; i < attributes.length; i += 2) {
			attrs.put(attributes[i], attributes[i + 1]);
		}
		AppViewControllerActivity activity = AppRunner.openViewWith("5020", Block.getBlockWithAttributes(attrs));
		AppRunner.settle();
		return activity;
	}

	@Test
	public void galleryShowsTheCurrentShowsPictureAndCaption() throws Exception {
		AppViewControllerActivity activity = openGallery("caption", "[[ds:/1350/show/showname]]");

		ViewFlipper flipper = AppRunner.find(activity.getWindow().getDecorView(), ViewFlipper.class);
		WebView picture = (WebView) flipper.getCurrentView();
		// The first show's logo file appears in the HTML the picture loaded.
		assertTrue(shadowOf(picture).getLastLoadDataWithBaseURL().data.contains("mf_523_9688.png"));
		TextView caption = (TextView) picture.findViewById(R.id.image_gallery_textview_top);
		// The caption is filled from the first show's showname.
		assertEquals("Morning Talk", caption.getText().toString());
		assertTrue(caption.isShown());
	}

	@Test
	public void galleryWithAdsAsksForItsAdAndShowsItAfterTheNextPicture() throws Exception {
		ads.answer("/getAds", "text/xml", "<adResponse requestId='g1'>"
				+ "<ad id='ga1' title='Tour' url='" + ads.url("/gallery-ad.html") + "'/></adResponse>");
		// adFrequency 1 asks for an ad after each picture, under app id 77.
		AppViewControllerActivity activity = openGallery("showInterstitialAds", "true", "appId", "77", "adFrequency", "1");
		PhotoGallery gallery = AppRunner.find(activity.getWindow().getDecorView(), PhotoGallery.class);
		// Three shows and no ad slot yet.
		assertEquals(3, gallery.getCount());

		assertTrue(ads.awaitRequest("GET /getAds?").startsWith("GET /getAds?appId=77&channel=interstitial&w="));
		// The ad view is not on screen until its slot is made: reach its page as the WebView would.
		Field adViewField = PhotoGallery.class.getDeclaredField("mAdView");
		adViewField.setAccessible(true);
		AdView adView = (AdView) adViewField.get(gallery);
		WebView adPage = AppRunner.find(adView, WebView.class);
		// Waits until the ad page has a URL loaded, then reports that page as finished to its
		// WebViewClient by hand.
		LocalAdServer.await(() -> shadowOf(adPage).getLastLoadedUrl() != null);
		shadowOf(adPage).getWebViewClient().onPageFinished(adPage, shadowOf(adPage).getLastLoadedUrl());

		// The user moves on to the next picture.
		gallery.setSelection(1);
		// Runs the work posted by the selection change.
		shadowOf(Looper.getMainLooper()).idle();
		// After moving to picture 1, the gallery holds four slots, three shows and the ad, with
		// the ad at position 2, right after the new picture.
		assertEquals(4, gallery.getCount());
		assertEquals(2, gallery.getAdLastPosition());
	}
}
