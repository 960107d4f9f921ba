/*
 * Plays the video pre-roll as the app does, through AdManager.playVideo, against the LocalAdServer
 * rule: each test sets the /getAds answer, play() builds MediaPlayerActivity from the intent
 * AdManager started and gives it a surface, then the main looper is advanced and the tests check
 * the media player's data source and state, the shown views and the acks the server kept. setUp
 * makes every media 2000 ms long and records each created MediaPlayer in `players`; play() keeps
 * the activity's controller for the tests that pause it or send it a new intent.
 */
package com.qualara.android.videoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualara.android.LocalAdServer;
import com.qualara.android.videoad.internal.SimpleClipBumper;
import com.veldato.oxygen.oxygenlive.AppRunner;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The video-ad player, started by AdManager.playVideo as the app's pre-roll does, against a local ad server. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

	@Rule
	public final LocalAdServer ads = new LocalAdServer();
	/**
	 * The show's address on the local server; the shadow player never fetches it.
	 */
	private String content;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ActivityController<MediaPlayerActivity> controller;

	@Before
	public void setUp() throws Exception {
		content = ads.url("/shows/evening.mp4");
		// Every media, ad session or show, reports 2000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** A 2 s ad with a web action, in a session stream played before the content. */
	private void serveAd() throws Exception {
		// The session and action URLs are URL-encoded inside the XML attributes; the library
		// decodes them.
		ads.answer("/getAds", "text/xml", "<adResponse requestId='v1' session-url='"
				+ URLEncoder.encode(ads.url("/session.mp4?s=1"), "UTF-8") + "'>"
				+ "<ad id='ad1' duration='2'><ad-element type='url'><action info='"
				+ URLEncoder.encode("http://127.0.0.1/tickets", "UTF-8") + "'/></ad-element></ad></adResponse>");
	}

	/** Plays the show as PlayVideoRhythmScript does and brings up the player with its surface. */
	private MediaPlayerActivity play() {
		// "123" shows up as appId in the /getAds query and as carrier in the acks.
		AdManager.setAppId("123");
		AdManager.playVideo(RuntimeEnvironment.getApplication(), new VideoInfoObject(content, "Evening show"));
		// AdManager starts the player from the application context; the intent is taken from
		// there.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
		MediaPlayerActivity player = controller.get();
		LocalAdServer.createSurface(player);
		return player;
	}

	/** Waits until the first player made has started. */
	private void awaitFirstPlayerStarted() throws InterruptedException {
		LocalAdServer.await(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
	}

	private static TextView textShowing(MediaPlayerActivity player, String text) {
		for (TextView view : AppRunner.findAll(player.getWindow().getDecorView(), TextView.class)) {
			// isShown also needs each ancestor to be visible, so hidden bumper text does not
			// count.
			if (view.isShown() && text.contentEquals(view.getText())) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void preRollPlaysWithItsBarThenTheContentAndEachIsAcknowledged() throws Exception {
		serveAd();
		MediaPlayerActivity player = play();

		// contains, not equals, because the query holds more parameters before appId.
		assertTrue(ads.awaitRequest("GET /getAds").contains("&appId=123&url=" + URLEncoder.encode(content, "UTF-8")
				+ "&channel=video&delivery=progressiveDownload&v=3&rtype=download&link_type="));
		awaitFirstPlayerStarted();
		// The decoded session URL with start_index=0&end_index=0 appended.
		assertEquals(DataSource.toDataSource(ads.url("/session.mp4?s=1&start_index=0&end_index=0")),
				shadowOf(players.get(0)).getDataSource());
		// By 600 ms the bumper naming the coming show is up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(textShowing(player, "Coming up: Evening show") != null);

		// 600 + 1500 = 2100 ms passes the ad's 2 s, so the ad is acked as fully watched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("POST /adServed?requestId=v1&id=ad1&completed=100.0&carrier=123",
				ads.awaitRequest("POST /adServed?requestId=v1&id=ad1"));
		// The same MediaPlayer is reused for the content.
		LocalAdServer.await(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(content), shadowOf(players.get(0)).getDataSource());

		// Another 2100 ms passes the content's 2 s; its ack uses id -1, and the player closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("POST /adServed?requestId=v1&id=-1&completed=100.0&carrier=123",
				ads.awaitRequest("POST /adServed?requestId=v1&id=-1"));
		assertTrue(player.isFinishing());
	}

	@Test
	public void infoButtonAloneOpensTheAdsButtonsAndTheWebButtonOpensTheSite() throws Exception {
		serveAd();
		MediaPlayerActivity player = play();
		awaitFirstPlayerStarted();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// In tree order: the web and call buttons of the row, then the info button.
		List<ImageButton> buttons = AppRunner.findAll(player.getWindow().getDecorView(), ImageButton.class);
		ImageButton web = buttons.get(0);
		// Index 1 is the call button, so the info button is index 2.
		ImageButton info = buttons.get(2);
		View row = (View) web.getParent();
		assertEquals(View.VISIBLE, info.getVisibility());
		// The button row stays hidden until info is tapped.
		assertEquals(View.INVISIBLE, row.getVisibility());
		assertTrue(info.getLayoutParams().width > 0 && info.getLayoutParams().height > 0);

		info.performClick();
		assertEquals(View.VISIBLE, row.getVisibility());
		web.performClick();
		Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The action URL arrives decoded, as the data of an ACTION_VIEW intent.
		assertEquals("http://127.0.0.1/tickets", site.getDataString());
		// The click ack names the web action as action=1.
		assertEquals("POST /adClicked?requestId=v1&id=ad1&action=1&v=2&carrier=123", ads.awaitRequest("POST /adClicked"));
	}

	@Test
	public void adWithoutADurationStillPlaysTheSession() throws Exception {
		// The ad has no duration attribute; playback of the session must not depend on one.
		ads.answer("/getAds", "text/xml", "<adResponse requestId='v2' session-url='"
				+ URLEncoder.encode(ads.url("/session.mp4?s=2"), "UTF-8") + "'><ad id='ad2'/></adResponse>");
		play();

		awaitFirstPlayerStarted();
		assertEquals(DataSource.toDataSource(ads.url("/session.mp4?s=2&start_index=0&end_index=0")),
				shadowOf(players.get(0)).getDataSource());
	}

	@Test
	public void networkErrorShowsItsMessageAndClosesThePlayer() throws Exception {
		// A 503 with an empty body; the server sends no content for it.
		ads.answer("/getAds", 503, new byte[0]);
		MediaPlayerActivity player = play();

		LocalAdServer.await(player::isFinishing);
		assertEquals("A network error has occurred", ShadowToast.getTextOfLatestToast());
		// No MediaPlayer was created at all.
		assertTrue(players.isEmpty());
	}

	/** Waits out the acks still on their way, then tells whether any reported a full view. */
	private boolean ackedAsWatched() throws InterruptedException {
		// Plain sleep, not a looper idle: acks go out from worker threads and need time to reach
		// the server.
		Thread.sleep(300);
		return ads.requests.stream().anyMatch(r -> r.contains("completed=100.0"));
	}

	@Test
	public void hostedVideoThatFailsIsAckedAsFailedOnly() throws Exception {
		// A hosted response: a url but no session, with a 2 s content entry.
		ads.answer("/getAds", "text/xml", "<adResponse requestId='h1' url='" + URLEncoder.encode(content, "UTF-8")
				+ "'><content id='c1' duration='2'/></adResponse>");
		MediaPlayerActivity player = play();
		awaitFirstPlayerStarted();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// the failed ack
		ads.awaitRequest("POST /adServed?requestId=h1");
		assertTrue(player.isFinishing());
		assertFalse(ackedAsWatched());
	}

	@Test
	public void adThenContentThatFailAreNotAckedAsWatched() throws Exception {
		serveAd();
		MediaPlayerActivity player = play();
		awaitFirstPlayerStarted();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// The ad's error makes the same player switch to the content.
		shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// the failed ad gives way to the content, which then fails too
		assertEquals(DataSource.toDataSource(content), shadowOf(players.get(0)).getDataSource());
		// A second error, this time from the content, closes the player.
		shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(player.isFinishing());
		assertFalse(ackedAsWatched());
	}

	@Test
	public void responseWithoutAUrlPlaysTheContentOnce() throws Exception {
		// No session and no url: the content is played straight away.
		ads.answer("/getAds", "text/xml", "<adResponse requestId='n1'/>");
		MediaPlayerActivity player = play();
		awaitFirstPlayerStarted();
		assertEquals(DataSource.toDataSource(content), shadowOf(players.get(0)).getDataSource());

		// 2100 ms passes the content's 2 s; it is not played again, so the player closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(player.isFinishing());
	}

	@Test
	public void newIntentPlaysItsOwnVideo() throws Exception {
		serveAd();
		play();
		ads.awaitRequest("GET /getAds");
		// Encoded as it appears in the /getAds query.
		String late = URLEncoder.encode(ads.url("/shows/late.mp4"), "UTF-8");
		AdManager.playVideo(RuntimeEnvironment.getApplication(), new VideoInfoObject(ads.url("/shows/late.mp4"), "Late show"));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

		// Pause, new intent, resume: the order the platform uses for a resumed activity.
		controller.pause().newIntent(next).resume();
		// The & on both sides makes the URL match exactly, not as the prefix of a longer one.
		LocalAdServer.await(() -> ads.requests.stream().anyMatch(r -> r.startsWith("GET /getAds") && r.contains("&url=" + late + "&")));
	}

	@Test
	public void bumperSlidesInSideways() throws Exception {
		serveAd();
		MediaPlayerActivity player = play();
		SimpleClipBumper bumper = AppRunner.find(player.getWindow().getDecorView(), SimpleClipBumper.class);
		View stage = (View) bumper.getParent();
		// A null bitmap: the bumper is shown with the title only.
		bumper.setupAndShow("Evening show", (Bitmap) null);
		Animation slide = bumper.getAnimation();
		// Sizes the animation with the laid-out bumper and its parent.
		slide.initialize(bumper.getWidth(), bumper.getHeight(), stage.getWidth(), stage.getHeight());
		Transformation at = new Transformation();
		// The first frame sets the start time; the second is halfway through the slide.
		slide.getTransformation(0, at);
		slide.getTransformation(250, at);

		float[] move = new float[9];
		at.getMatrix().getValues(move);
		// Matrix index 2 is the x translation: negative, so at this point the bumper is still left
		// of its place.
		assertTrue(bumper.getHeight() > 0 && move[2] < 0);
		// Index 5, the y translation, stays 0: the slide is sideways only.
		assertEquals(0f, move[5], 0f);
	}
}
