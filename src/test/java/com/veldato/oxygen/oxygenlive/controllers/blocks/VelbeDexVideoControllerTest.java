/*
 * Runs the velbeDexVideo block against a local PlayerServiceStandIn server, whose base URL is
 * handed to PlayerService for each test and cleared afterwards. Every MediaPlayer that
 * ShadowMediaPlayer creates is captured in players, so tests can read the state of the first one.
 * Each test opens view 5001 with the block on a channel id and polls with await. Channel 101
 * buffers and then plays. A first gateway failure on it is retried. Channel 103 ends in an alert
 * that closes the screen.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.other.App;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.velbedex.library.player.impl.PlayerService;
import tv.velbedex.service.PlayerServiceStandIn;

/** The velbeDexVideo block in a view, playing channels of the player service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VelbeDexVideoControllerTest
{
    /**
     * Started on port 0 for a free port; it records the requests it gets and can be told to fail
     * the next ones.
     */
    private PlayerServiceStandIn service;
    private AppResource res;
    private App app;
    /**
     * Filled by the ShadowMediaPlayer create listener in creation order, so players.get(0) is the
     * block's first player.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception
    {
        service = new PlayerServiceStandIn(new File(PlayerServiceStandIn.DEFAULT_DIR)).start(0);
        PlayerService.setBaseUrl(service.getBaseUrl());
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        res = (AppResource) RuntimeEnvironment.getApplication();
        // resetApp drops any app left from an earlier test before a new one is made.
        res.resetApp();
        app = res.getApp(new HashMap<String, String>());
        app.getNav(new HashMap<String, String>()); // as the <nav> every app.xml has
    }

    @After
    public void tearDown()
    {
        // The static base URL is cleared so later tests are not sent to this server's port after
        // it stops.
        PlayerService.setBaseUrl(null);
        service.stop();
    }

    /** Opens a view whose middle segment is a velbeDexVideo block on the given channel. */
    private AppViewControllerActivity openChannel(String channelId)
    {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("type", "velbeDexVideo");
        attrs.put("id", "30001");
        attrs.put("channelId", channelId);
        return AppRunner.openViewWith("5001", Block.getBlockWithAttributes(attrs));
    }

    /** Runs due main-looper tasks while the player's lookup thread talks to the stand-in. */
    private void await(BooleanSupplier condition) throws InterruptedException
    {
        // At most 1000 rounds of idling and a 10 ms sleep, roughly 10 s; the assert after the loop
        // fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void playsTheChannelAfterBufferingAndPausesFromTheControl() throws Exception
    {
        // The clip is registered as 60000 ms long with a 500 ms preparation delay, so the shadow
        // player has media for this exact source URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.getBaseUrl() + "/media/clip.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        AppViewControllerActivity activity = openChannel("101");
        TextView bufferingValue = (TextView) activity.findViewById(R.id.velbedex_bufferingValue);
        View bufferingText = activity.findViewById(R.id.velbedex_bufferingText);

        // While the player prepares, the buffering value reads 0% and its label is shown.
        await(() -> "0%".contentEquals(bufferingValue.getText()));
        assertEquals(View.VISIBLE, bufferingText.getVisibility());

        // One second of looper time passes the 500 ms preparation delay, so the player is prepared
        // and started and the buffering label hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bufferingText.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_controller).getVisibility());
        // The live bar holds only the control that works: pause.
        ImageButton pause = (ImageButton) activity.findViewById(R.id.pause);
        // The media controller's only ImageButton is pause, and it starts with the pause icon.
        assertEquals(Arrays.asList(pause), AppRunner.findAll(activity.findViewById(R.id.media_controller), ImageButton.class));
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        // A tap pauses the player and swaps the icon to play.
        pause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gatewayFailureIsRetriedUntilTheChannelPlays() throws Exception
    {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.getBaseUrl() + "/media/clip.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        // failNext(1) fails the first channel request, so the retry makes two requests in all.
        service.failNext(1);
        openChannel("101");

        // the controller retries after 5 s on its timer thread
        await(() -> !players.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One failed request plus the retry that succeeded.
        assertEquals(2, service.getRequests().size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }

    @Test
    public void offlineChannelGivesTheAlertThenClosesTheScreen() throws Exception
    {
        // Channel 103 must raise the unavailable alert and create no player.
        AppViewControllerActivity activity = openChannel("103");

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Live broadcast unavailable. Try again later.", shadowOf(alert).getMessage().toString());
        assertTrue(players.isEmpty());

        // The negative button is the one that finishes the screen.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
