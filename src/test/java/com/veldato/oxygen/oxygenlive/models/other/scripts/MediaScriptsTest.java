/*
 * Runs single media steps, built from attribute pairs as an event builds them, on a freshly opened
 * empty view, and follows what each one starts. media_play starts VideoPlayer, media_play_rhythm
 * starts the video ad player with a VideoInfoObject extra, and sound_play starts AudioPlayService.
 * The rhythm tests also cover a missing app id, which shows a toast and starts nothing. They also
 * cover a remote thumbnail whose download is held back by a latch, showing that the step returns
 * before the player starts. nextStartedActivity polls the main looper for starts handed over from
 * other threads.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.qualara.android.videoad.MediaPlayerActivity;
import com.qualara.android.videoad.VideoInfoObject;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.VideoPlayer;
import com.veldato.oxygen.oxygenlive.services.AudioPlayService;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The media steps an event can run: media_play, media_play_rhythm and sound_play. */
@RunWith(RobolectricTestRunner.class)
public class MediaScriptsTest {

	private static final String SHOW = "http://127.0.0.1:8000/shows/clip.mp4";

	/** Runs one step, built from its attributes as an event does, on an open view of the app. */
	private static AppViewControllerActivity run(String... attributes) throws Exception {
		AppViewControllerActivity screen = AppRunner.openView("<app id='523' xv='1'><nav/><view id='5401'>"
				+ "<segment anchor='top'/><segment anchor='middle'/><segment anchor='bottom'/></view></app>", "5401");
		HashMap<String, String> step = new HashMap<String, String>();
		// Attributes alternate key and value: ("action", "media_play", "source", SHOW) gives
		// action=media_play and source=SHOW. A trailing key with no value throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < attributes.length; i += 2) {
			step.put(attributes[i], attributes[i + 1]);
		}
		// exec must report success; the screen is returned so the test can see what the step
		// started.
		assertTrue(Script.getScriptWithDict(step).exec(screen));
		return screen;
	}

	@Test
	public void mediaPlayOpensThePlayerOnTheSourceWhichClosesAtTheEnd() throws Exception {
		AppViewControllerActivity screen = run("action", "media_play", "source", SHOW);

		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The started intent builds the real player, and setup() runs its lifecycle up to resume.
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		ShadowVideoView video = shadowOf(AppRunner.find(player.getWindow().getDecorView(), VideoView.class));
		assertEquals(SHOW, video.getVideoURIString());
		// Playback must already have started on the given URI once setup returns.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Calling the completion listener by hand stands for the clip ending, after which the
		// player must be finishing.
		video.getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(player.isFinishing());
	}

	@Test
	public void mediaPlayRhythmStartsTheVideoAdPlayerOnlyWithAnAppId() throws Exception {
		AppViewControllerActivity screen = run("action", "media_play_rhythm", "app_id", "123",
				"identifier", SHOW, "video_name", "Evening show");
		Intent intent = nextStartedActivity(screen);
		assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		VideoInfoObject info = intent.getParcelableExtra("VIDEO_INFO");
		assertEquals(SHOW, info.getVideoIdentifier());
		assertEquals("Evening show", info.getVideoName());

		// Clears the app id held by the ad manager, so the next step, which passes no app_id,
		// finds none.
		com.qualara.android.videoad.AdManager.setAppId(null);
		screen = run("action", "media_play_rhythm", "identifier", SHOW);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("Missing Rhythm App Id", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mediaPlayRhythmFetchesARemoteThumbnailOffTheUiThread() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG is encoded so the served thumbnail can decode into a bitmap.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		CountDownLatch released = new CountDownLatch(1);
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler waits on the latch for up to 5 seconds before answering, which keeps the
		// thumbnail pending until the test releases it.
		images.createContext("/thumb.png", exchange -> {
			try {
				released.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the handler answers anyway.
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		images.start();
		try {
			AppViewControllerActivity screen = run("action", "media_play_rhythm", "app_id", "123", "identifier", SHOW,
					"thumbnail", "http://127.0.0.1:" + images.getAddress().getPort() + "/thumb.png");
			// The step has returned while the thumbnail is still on its way.
			assertNull(shadowOf(screen).getNextStartedActivity());
			// Releases the server; the activity start is then expected once the image has been
			// fetched.
			released.countDown();
			VideoInfoObject info = nextStartedActivity(screen).getParcelableExtra("VIDEO_INFO");
			// A non-null thumbnail shows the fetched image reached the info handed to the player.
			assertNotNull(info.getThumbnail());
		} finally {
			images.stop(0);
		}
	}

	/** The activity the screen starts next, once the UI thread has run what other threads handed it. */
	private static Intent nextStartedActivity(AppViewControllerActivity screen) throws InterruptedException {
		// Polls for up to ten seconds with 20 ms sleeps. Each pass runs queued main-looper tasks
		// before checking for a started activity, and null is returned on timeout.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			Intent intent = shadowOf(screen).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void soundPlayPlaysABundledAsset() throws Exception {
		// Every media source is given a 500 ms duration and no preparation delay, so the player
		// can prepare the asset.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records every MediaPlayer created, so the one made by the service can be found.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The app bundles no sound; an asset stored as it is (as aapt stores sounds) goes the same way.
		AppViewControllerActivity screen = run("action", "sound_play", "source", "db/dbsCompressed.zip");

		// The step starts AudioPlayService rather than playing the sound itself; the intent is
		// taken from the application.
		Intent started = shadowOf(screen.getApplication()).getNextStartedService();
		// The service is built from that intent and its start command is run with flags 0 and
		// start id 1, since started services are not run by themselves here.
		Robolectric.buildService(AudioPlayService.class, started).create().startCommand(0, 1);
		// Idling runs the tasks the service posted, after which the first player created must be
		// STARTED.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}
}
