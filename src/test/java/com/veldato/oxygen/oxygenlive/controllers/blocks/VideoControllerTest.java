/*
 * Exercises the video and video2 blocks against LocalAdServer; view 5301 holds one block whose
 * source is a clip on that server. Without pre-roll settings, the block sets its VideoView URI and
 * starts playing on prepare, with its controls showing. With rhythmAppId, rhythmIdentifier and
 * rhythmVideoName, it first starts a pre-roll MediaPlayerActivity carrying a VideoInfoObject. It
 * sets its own video only when the screen resumes. If the screen resumes while the ad is still
 * running, the screen finishes instead. The pre-roll tests build the activity by hand so they can
 * drive its lifecycle.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.qualara.android.LocalAdServer;
import com.qualara.android.videoad.MediaPlayerActivity;
import com.qualara.android.videoad.VideoInfoObject;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParserTest;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** The video and video2 blocks: the block's video in the view, after a Rhythm pre-roll when it has one. */
@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {

	/**
	 * A new server per test, so canned answers do not carry over.
	 */
	@Rule
	public final LocalAdServer server = new LocalAdServer();

	/** An app whose view 5301 holds one block of the given type with the show as its source. */
	private String appXml(String type, String attributes) {
		return "<app id='523' xv='1'><nav/>"
				+ "<block id='31301' type='" + type + "' source='" + server.url("/shows/clip.mp4") + "' " + attributes + "/>"
				+ "<view id='5301'><segment anchor='top'/><segment anchor='middle'><block id='31301'/></segment>"
				+ "<segment anchor='bottom'/></view></app>";
	}

	/** Opens a video block with a pre-roll; the pre-roll's player is the next started activity. */
	private ActivityController<AppViewControllerActivity> openWithPreRoll() throws Exception {
		// The app is parsed directly and the activity built from an intent for view 5301, so the
		// test keeps the ActivityController it needs for pause and resume.
		AppParserTest.parse(appXml("video", "rhythmAppId='123' rhythmIdentifier='" + server.url("/shows/clip.mp4")
				+ "' rhythmVideoName='Evening show'"));
		return Robolectric.buildActivity(AppViewControllerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppViewControllerActivity.class).putExtra("view", "5301")).setup();
	}

	private static VideoView videoOf(AppViewControllerActivity activity) {
		return AppRunner.find(activity.getWindow().getDecorView(), VideoView.class);
	}

	@Test
	public void videoAndVideo2PlayTheirSourceWithControls() throws Exception {
		// The clip answers with an empty mp4 body; only the URI is checked, and preparation is
		// triggered by hand.
		server.answer("/shows/clip.mp4", "video/mp4", "");
		// The same checks run for both block types, and the type is each assertion's message, so a
		// failure names the block.
		for (String type : new String[] { "video", "video2" }) {
			AppViewControllerActivity activity = AppRunner.openView(appXml(type, "controls='All'"), "5301");
			ShadowVideoView video = shadowOf(videoOf(activity));
			LocalAdServer.await(() -> video.getVideoURIString() != null);
			assertEquals(type, server.url("/shows/clip.mp4"), video.getVideoURIString());

			// Calling onPrepared with a new MediaPlayer stands for the clip being ready, and 100
			// ms of looper time lets the block start playback.
			video.getOnPreparedListener().onPrepared(new MediaPlayer());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(type, ShadowVideoView.START, video.getCurrentVideoState());
			assertTrue(type, activity.findViewById(R.id.pause).isShown());
		}
	}

	@Test
	public void preRollPlaysFirstThenTheBlocksVideo() throws Exception {
		ActivityController<AppViewControllerActivity> screen = openWithPreRoll();

		Intent preRoll = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), preRoll.getComponent().getClassName());
		VideoInfoObject info = preRoll.getParcelableExtra("VIDEO_INFO");
		assertEquals(server.url("/shows/clip.mp4"), info.getVideoIdentifier());
		assertEquals("Evening show", info.getVideoName());
		// The block's own video stays unset while the pre-roll is pending.
		assertNull(shadowOf(videoOf(screen.get())).getVideoURIString());

		// The pre-roll's player comes and goes over the view.
		screen.pause().resume();
		LocalAdServer.await(() -> shadowOf(videoOf(screen.get())).getVideoURIString() != null);
		assertEquals(server.url("/shows/clip.mp4"), shadowOf(videoOf(screen.get())).getVideoURIString());
	}

	@Test
	public void leavingThePreRollDuringTheAdClosesTheVideo() throws Exception {
		// The ad answer carries the promo video's URL-encoded address and a 2 s ad.
		server.answer("/getAds", "text/xml", "<adResponse requestId='v2' url='"
				+ URLEncoder.encode(server.url("/ads/promo.mp4"), "UTF-8") + "'><ad id='ad2' duration='2'/></adResponse>");
		// Every data source reports 2000 ms, matching the ad's 2 s length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<AppViewControllerActivity> screen = openWithPreRoll();
		// The pre-roll player is built from the intent the screen started.
		ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class,
				shadowOf(screen.get()).getNextStartedActivity()).setup();
		// The screen is paused as it would be while the player covers it.
		screen.pause();
		LocalAdServer.createSurface(player.get());
		// Steps the looper 100 ms at a time until the player shows "Coming up: Evening show",
		// which means the ad is running.
		LocalAdServer.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return AppRunner.findAll(player.get().getWindow().getDecorView(), TextView.class).stream()
					.anyMatch(text -> text.isShown() && "Coming up: Evening show".contentEquals(text.getText()));
		});

		// Leaving the player mid-ad and resuming the screen must finish the screen rather than
		// play the block's video.
		player.pause();
		screen.resume();
		assertTrue(screen.get().isFinishing());
	}
}
