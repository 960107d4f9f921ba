/*
 * Drives the IPlayer from Factory.createPlayer inside a FrameLayout, against a
 * PlayerServiceStandIn and Robolectric's shadow MediaPlayer, and records every listener call as a
 * short string. Each test first registers media info for the service's /media/clip.mp4, so the
 * shadow player knows the clip's duration and scripted events. It then creates a view for a
 * channel and waits for an event while idling the main looper. Finally it advances the looper
 * clock and compares the event sequence or the player state. Lookups run on a worker thread, so
 * events is synchronized and awaitEvent polls.
 */
package tv.velbedex.library.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.velbedex.library.player.data.Channel;
import tv.velbedex.library.player.data.LiveChannel;
import tv.velbedex.library.player.data.PlaybackError;
import tv.velbedex.library.player.data.RecordedChannel;
import tv.velbedex.library.player.impl.PlayerService;
import tv.velbedex.service.PlayerServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library needs none of the app
public class PlayerTest {

    private PlayerServiceStandIn service;
    /**
     * Written from both the worker thread and the main thread, hence the synchronized list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private FrameLayout root;
    private IPlayer player;
    /**
     * Each MediaPlayer the shadow creates, in order, so a test can read its session's player
     * state.
     */
    private final List<MediaPlayer> created = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        service = new PlayerServiceStandIn(new File(PlayerServiceStandIn.DEFAULT_DIR)).start(0);
        PlayerService.setBaseUrl(service.getBaseUrl());
        // Registered before createPlayer so no MediaPlayer it makes is missed.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> created.add(mp));
        root = new FrameLayout(RuntimeEnvironment.getApplication());
        player = Factory.createPlayer(root.getContext(), root, new Recorder());
    }

    @After
    public void tearDown() {
        PlayerService.setBaseUrl(null);
        service.stop();
    }

    private ShadowMediaPlayer.MediaInfo media(int duration) {
        // Duration in ms; 200 is the shadow's preparation delay in ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 200);
        // Keyed by the exact URL the player is expected to open; any other URL would find no media
        // info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.getBaseUrl() + "/media/clip.mp4"), info);
        return info;
    }

    /** Runs due main-looper tasks until the event arrives (the lookup runs on a worker thread). */
    private void awaitEvent(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Each pass idles the main looper, then sleeps 5 ms so the worker thread can post. After
        // five seconds it stops, and the assert reports the events seen so far.
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    @Test
    public void recordedChannelStallsResumesCountsTimeAndEnds() throws Exception {
        // A 3000 ms clip with a 500 ms buffer underrun starting at 1500 ms.
        media(3000).scheduleBufferUnderrunAtOffset(1500, 500);

        player.createView(new RecordedChannel(null, 201, null, null, null, null, 0));
        awaitEvent("progress 0");
        // Five seconds of looper time play the whole 3-second clip. Time ticks from 0 to 3,
        // underrun and resume fall between ticks 1 and 2, and ended comes last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Viewer counts and buffering progress 0 then 100 come before playback starts; the list is
        // compared whole, so any extra or reordered event fails.
        assertEquals(List.of("viewers 120/80", "progress 0", "progress 100", "resume", "pauseEnabled",
                "time 0/3", "time 1/3", "underrun", "resume", "time 2/3", "time 3/3", "ended"), events);
        // The player's video surface is the first child of root.
        assertTrue(root.getChildAt(0) instanceof SurfaceView);
    }

    @Test
    public void createViewTwiceFromAnotherThreadKeepsOneSession() throws Exception {
        media(60000);
        Channel channel = new LiveChannel(null, 101, null, null, null, null, null);
        // Both calls come one after the other from a single non-main thread with the same channel.
        Thread caller = new Thread(() -> {
            player.createView(channel);
            player.createView(channel);
        });
        caller.start();
        caller.join();
        awaitEvent("progress 0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // One child, one MediaPlayer and one resume show that the second createView did not start
        // a second session.
        assertEquals(1, root.getChildCount());
        assertEquals(1, created.size());
        assertEquals(1, Collections.frequency(events, "resume"));

        // togglePause pauses the single MediaPlayer. destroyView then removes the view and
        // releases the player, which the shadow reports as END.
        player.togglePause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(created.get(0)).getState());
        player.destroyView();
        assertEquals(0, root.getChildCount());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());
    }

    @Test
    public void lookupFailuresMapToPlaybackErrors() throws Exception {
        // Id 404 gives ChannelOffline for a live channel and MissingVideo for a recorded one, as
        // the waits below require.
        player.createView(new LiveChannel(null, 404, null, null, null, null, null));
        awaitEvent("error ChannelOffline");
        player.createView(new RecordedChannel(null, 404, null, null, null, null, 0));
        awaitEvent("error MissingVideo");
        // Port 1 on loopback is not expected to accept connections, so the lookup cannot connect
        // and must report ConnectionError.
        PlayerService.setBaseUrl("http://127.0.0.1:1");
        player.createView(new LiveChannel(null, 101, null, null, null, null, null));
        awaitEvent("error ConnectionError");
    }

    @Test
    public void lostStreamIsAConnectionError() throws Exception {
        // Schedules MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO 500 ms into a 60-second clip;
        // the test expects it reported as ConnectionError.
        media(60000).scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);

        player.createView(new LiveChannel(null, 101, null, null, null, null, null));
        awaitEvent("progress 0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The error must be the last event, and the MediaPlayer must have reached END, so the
        // player was released after the error.
        assertEquals("error ConnectionError", events.get(events.size() - 1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());
    }

    /**
     * Turns each IPlayerListener callback into one string, such as "time 1/3", so tests can
     * compare whole sequences with List.of.
     */
    private class Recorder implements IPlayerListener {
        public void setMovieGeometry(int x, int y, SurfaceView view) { events.add("geometry " + x + "x" + y); }
        public void onVideoEnded() { events.add("ended"); }
        public void onPlaybackError(PlaybackError error) { events.add("error " + error); }
        public void onCodecError(boolean audio, boolean video) { events.add("codec " + audio + "/" + video); }
        public void onBufferUnderrun() { events.add("underrun"); }
        public void pauseEnabled() { events.add("pauseEnabled"); }
        public void onResumePlayback() { events.add("resume"); }
        public void onViewerCountChanged(int viewed, int unique) { events.add("viewers " + viewed + "/" + unique); }
        public void timeCounterChanged(int time, int total) { events.add("time " + time + "/" + total); }
        public void bufferingProgress(int ratio) { events.add("progress " + ratio); }
    }
}
