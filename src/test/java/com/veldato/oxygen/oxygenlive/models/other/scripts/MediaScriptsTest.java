package com.veldato.oxygen.oxygenlive.models.other.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.qualara.android.videoad.MediaPlayerActivity;
import com.qualara.android.videoad.VideoInfoObject;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.VideoPlayer;
import com.veldato.oxygen.oxygenlive.services.AudioPlayService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		for (int i = 0; i < attributes.length; i += 2) {
			step.put(attributes[i], attributes[i + 1]);
		}
		assertTrue(Script.getScriptWithDict(step).exec(screen));
		return screen;
	}

	@Test
	public void mediaPlayOpensThePlayerOnTheSourceWhichClosesAtTheEnd() throws Exception {
		AppViewControllerActivity screen = run("action", "media_play", "source", SHOW);

		Intent intent = shadowOf(screen).getNextStartedActivity();
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		ShadowVideoView video = shadowOf(AppRunner.find(player.getWindow().getDecorView(), VideoView.class));
		assertEquals(SHOW, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		video.getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(player.isFinishing());
	}

	@Test
	public void mediaPlayRhythmStartsTheVideoAdPlayerOnlyWithAnAppId() throws Exception {
		AppViewControllerActivity screen = run("action", "media_play_rhythm", "app_id", "123",
				"identifier", SHOW, "video_name", "Evening show");
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		VideoInfoObject info = intent.getParcelableExtra("VIDEO_INFO");
		assertEquals(SHOW, info.getVideoIdentifier());
		assertEquals("Evening show", info.getVideoName());

		com.qualara.android.videoad.AdManager.setAppId(null);
		screen = run("action", "media_play_rhythm", "identifier", SHOW);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("Missing Rhythm App Id", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundPlayPlaysABundledAsset() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The app bundles no sound; an asset stored as it is (as aapt stores sounds) goes the same way.
		AppViewControllerActivity screen = run("action", "sound_play", "source", "db/dbsCompressed.zip");

		Intent started = shadowOf(screen.getApplication()).getNextStartedService();
		Robolectric.buildService(AudioPlayService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}
}
