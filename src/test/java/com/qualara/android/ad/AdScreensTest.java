/*
 * Drives the display-ad library's full-screen parts against the LocalAdServer rule: each test sets
 * what the server answers, starts the library's view or activity, then steps Robolectric's main
 * looper and checks the requests the server kept and the state of the screens. The takeover tests
 * call the shadow WebView's client callbacks by hand, because Robolectric's WebView loads no page.
 * The media tests fix each media's duration through ShadowMediaPlayer and collect every
 * MediaPlayer created; openPlayer fills the shared `players` field, which JUnit gives each test
 * afresh.
 */
package com.qualara.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.qualara.android.LocalAdServer;
import com.veldato.oxygen.oxygenlive.AppRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** The display-ad library's full-screen parts: a takeover, and the player of an ad's media. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

	/**
	 * A new server per test, on a free port; its URL is written into the ad preferences before the
	 * test and it is stopped after.
	 */
	@Rule
	public final LocalAdServer ads = new LocalAdServer();

	@Test
	public void takeoverIsSetUpShownAcknowledgedAndItsArrowsStepThroughTheAdsPages() throws Exception {
		// The single ad's page URL points back at the local server, so its requests appear in
		// ads.requests too.
		ads.answer("/getAds", "text/xml", "<adResponse requestId='r5'>"
				+ "<ad id='a5' title='Summer tour' url='" + ads.url("/takeover.html") + "'/></adResponse>");
		ads.answer("/more.html", "text/html", "<p>Dates</p>");
		Activity caller = Robolectric.setupActivity(Activity.class);
		AdManager.setAppId("77");
		AdView adView = new AdView(caller);
		WebView web = adView.getWebView();
		// Makes the shadow WebView report later loads to its client as started and finished, as a
		// page that loads would.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// A one-element array, so the anonymous listener can set a value the test's lambda reads.
		boolean[] ready = new boolean[1];
		adView.setupNewTakeover(Configuration.ORIENTATION_PORTRAIT, "tour", new AdManager.TakeoverStatusListener() {
			public void onTakeoverReady() {
				ready[0] = true;
			}

			public void onNoAdAvailable() {
			}

			public void onSetupFails() {
			}
		});

		// The query carries the app id set above, the interstitial channel, the screen's width and
		// height as digits, and the tag "tour" as t.
		assertTrue(ads.awaitRequest("GET /getAds?").matches("GET /getAds\\?appId=77&channel=interstitial&w=\\d+&h=\\d+&t=tour"));
		// await idles the main looper and sleeps 10 ms between checks, up to 500 checks (about 5
		// s) before failing.
		LocalAdServer.await(() -> ready[0]);
		// Robolectric's WebView keeps no history of its own: record each page as a browser does.
		shadowOf(web).pushEntryToHistory(ads.url("/takeover.html"));
		// Robolectric only records the started activity; the test builds it itself from the
		// recorded intent below.
		adView.startTakeover();

		Intent start = shadowOf(caller).getNextStartedActivity();
		assertEquals(TakeoverActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("Summer tour", start.getStringExtra("TITLE"));
		TakeoverActivity takeover = Robolectric.buildActivity(TakeoverActivity.class, start).setup().get();
		// The served ack comes once the takeover is shown: request and ad ids from the /getAds
		// answer, completed=100.0, the app id, v=2.
		assertEquals("POST /adServed?requestId=r5&id=a5&channel=interstitial&completed=100.0&appId=77&v=2",
				ads.awaitRequest("POST /adServed"));
		// Lets the takeover's posted work run, which moves the AdView into the takeover's window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(takeover.getWindow().getDecorView(), adView.getRootView());

		// A link in the ad opens in the takeover; the arrows then step back and forward.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ads.url("/more.html")));
		LocalAdServer.await(() -> ads.url("/more.html").equals(shadowOf(web).getLastLoadedUrl()));
		// Recorded by hand so the back arrow has a page to step back to.
		shadowOf(web).pushEntryToHistory(ads.url("/more.html"));
		List<ImageView> images = AppRunner.findAll(takeover.getWindow().getDecorView(), ImageView.class);
		// The arrows are the last two ImageViews in tree order: back, then forward.
		ImageView back = images.get(images.size() - 2);
		ImageView forward = images.get(images.size() - 1);
		// Nonzero intrinsic sizes show the arrows' images were loaded.
		assertTrue(back.getDrawable().getIntrinsicWidth() > 0 && forward.getDrawable().getIntrinsicHeight() > 0);
		back.performClick();
		assertEquals(ads.url("/takeover.html"), web.getUrl());
		forward.performClick();
		assertEquals(ads.url("/more.html"), web.getUrl());
		// Stepping through pages must not close the takeover.
		assertTrue(!takeover.isFinishing());
	}

	@Test
	public void takeoverWhosePageFailsIsNotReady() throws Exception {
		// /gone.html has no answer set, so the server would give it 404.
		String page = ads.url("/gone.html");
		ads.answer("/getAds", "text/xml", "<adResponse requestId='r6'><ad id='a6' title='Tour' url='" + page + "'/></adResponse>");
		AdManager.setAppId("77");
		AdView adView = new AdView(Robolectric.setupActivity(Activity.class));
		WebView web = adView.getWebView();
		List<String> calls = new ArrayList<String>();
		adView.setupNewTakeover(Configuration.ORIENTATION_PORTRAIT, null, new AdManager.TakeoverStatusListener() {
			public void onTakeoverReady() {
				calls.add("ready");
			}

			public void onNoAdAvailable() {
				calls.add("no ad");
			}

			public void onSetupFails() {
				calls.add("fails");
			}
		});
		// Waits until the takeover has asked the WebView to load the ad's page.
		LocalAdServer.await(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
		// As a WebView does when the page cannot be reached: the error, then the page's end.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host not found", page);
		client.onPageFinished(web, page);
		// Runs whatever the callbacks posted before the listener's calls are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one call: the failure, and no "ready" even though onPageFinished came after the
		// error.
		assertEquals(Arrays.asList("fails"), calls);
	}

	@Test
	public void adMediaPlayerPlaysTheMediaThenCloses() throws Exception {
		String media = ads.url("/spring.mp4");
		// Every media reports 3000 ms, so the idle below outlasts it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// As AdView starts it for an ad's video.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
				.putExtra("MEDIA_URL", media).putExtra("MEDIA_TYPE", 1);
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
		LocalAdServer.createSurface(player);
		// Runs the prepare and start that the surface allowed.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(DataSource.toDataSource(media), shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(!player.isFinishing());
		// 4 s passes the 3 s end, so completion closes the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(player.isFinishing());
	}

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** Opens the ad's media player as AdView does; its players report wrong-state calls as a device does. */
	private ActivityController<MediaPlayerActivity> openPlayer(String media) {
		// 30000 ms keeps the media from ending within any of these tests.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
				.putExtra("MEDIA_URL", media).putExtra("MEDIA_TYPE", 1);
		return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
	}

	/** A surface that stays valid, as one does while a dialog-style activity covers the player. */
	private static void createKeptSurface(MediaPlayerActivity player) {
		// A surface backed by its own texture, which stays valid while the activity is paused.
		Surface surface = new Surface(new SurfaceTexture(0));
		// Calls the activity's callback directly, with no SurfaceView involved.
		player.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		});
	}

	@Test
	public void pausedAdMediaPlayerStopsPollingItsProgress() throws Exception {
		ActivityController<MediaPlayerActivity> controller = openPlayer(ads.url("/spring.mp4"));
		LocalAdServer.createSurface(controller.get());
		// One second of playback, so any progress polling is already running before the pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		controller.pause();
		// Three seconds would run a 500 ms repeating task six times if pausing left it scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// Nothing is left to wake the paused screen every 500 ms.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void adMediaPlayerResumedOverItsKeptSurfacePlaysOnWhereItWas() throws Exception {
		String media = ads.url("/spring.mp4");
		ActivityController<MediaPlayerActivity> controller = openPlayer(media);
		createKeptSurface(controller.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// About 2000 ms into the 30 s media.
		int position = players.get(0).getCurrentPosition();

		// Pausing releases the first player; resuming makes a second over the same surface.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, players.size());
		assertEquals(DataSource.toDataSource(media), shadowOf(players.get(1)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
		// The new player starts at the position the first one had reached.
		assertEquals(position, players.get(1).getCurrentPosition());
	}

	@Test
	public void adMediaPlayerGivenANewIntentPlaysItsMediaFromTheStart() throws Exception {
		ActivityController<MediaPlayerActivity> controller = openPlayer(ads.url("/spring.mp4"));
		createKeptSurface(controller.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		String next = ads.url("/summer.mp4");
		// As the platform delivers it to a resumed activity: paused first, resumed after.
		controller.pause().newIntent(new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
				.putExtra("MEDIA_URL", next).putExtra("MEDIA_TYPE", 1)).resume();
		shadowOf(Looper.getMainLooper()).idle();

		MediaPlayer last = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(next), shadowOf(last).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(last).getState());
		// 0 shows the new media starts over instead of keeping the old one's position.
		assertEquals(0, last.getCurrentPosition());
	}

	@Test
	public void playTappedWhileTheAdMediaPrepares() throws Exception {
		// No idle after the surface is created, so the media is still preparing when play is
		// tapped.
		MediaPlayerActivity player = openPlayer(ads.url("/spring.mp4")).get();
		LocalAdServer.createSurface(player);

		// The control panel's buttons are pause, then play.
		AppRunner.findAll(player.getWindow().getDecorView(), ImageButton.class).get(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The tap does not break start-up: the player still ends up started, and the activity
		// stays open.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(!player.isFinishing());
	}

	@Test
	public void seekBarDraggedWhileTheAdMediaPrepares() throws Exception {
		MediaPlayerActivity player = openPlayer(ads.url("/spring.mp4")).get();
		LocalAdServer.createSurface(player);

		SeekBar bar = AppRunner.find(player.getWindow().getDecorView(), SeekBar.class);
		// A drag to 40, made while the media is still preparing.
		player.onStartTrackingTouch(bar);
		bar.setProgress(40);
		player.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();

		// The drag does not stop playback from starting, nor close the player.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(!player.isFinishing());
	}
}
