/*
 * Tests AudioPlayService through Robolectric's shadows, starting from playAudio. The first test
 * catches the service intent that playAudio sends and runs the service by hand with create and
 * startCommand. It then follows the one MediaPlayer the service creates, from STARTED to END, on
 * the main looper's clock. The second test turns the play_sounds preference off and expects no
 * service to start.
 */
package com.veldato.oxygen.oxygenlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.veldato.oxygen.oxygenlive.services.AudioPlayService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** playAudio starts the audio service, which plays the track and stops when it ends. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {
	private static final String TRACK = "http://127.0.0.1/sounds/click.mp3";

	@Test
	public void playAudioPlaysTheTrack() {
		AppResource app = (AppResource) RuntimeEnvironment.getApplication();
		// Every source gets a 500 ms duration and no preparation delay, so the player can prepare
		// and start at once, and it completes as soon as the looper clock passes half a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Keeps each MediaPlayer as its shadow is built, so the test can reach the player the
		// service made without touching the service's fields.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		app.playAudio(TRACK);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AudioPlayService.class.getName(), started.getComponent().getClassName());

		// Robolectric does not run a started service by itself. Building the controller from the
		// caught intent and calling startCommand with flags 0 and start id 1 runs the service on
		// that intent.
		ServiceController<AudioPlayService> service = Robolectric.buildService(AudioPlayService.class, started)
				.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = shadowOf(players.get(0));
		assertEquals(TRACK, player.getSourceUri().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// One second of looper time passes the 500 ms duration, so the completion callback runs.
		// The next lines expect the player to be in END and the service to have stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void soundsTurnedOffStartNothing() {
		AppResource app = (AppResource) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the preference already reads false when playAudio runs
		// on the next line.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("play_sounds", false).commit();

		app.playAudio(TRACK);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
