/*
 * Checks the hidden log upload from start to finish. A LogReceiver on a free local port is set as
 * the upload address through the oxygenlive.log.url system property, and a view with a Chats title
 * bar is opened. Five touches on the bar open the hidden menu, and tapping "Upload Log" must
 * deliver one upload carrying the app id, the file name and the logcat text. The finally block
 * restores the old property and stops the receiver, so later tests see the old address.
 */
package com.veldato.oxygen.oxygenlive.managers;

import static com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest.findText;
import static com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.veldato.oxygen.oxygenlive.AppRunner;

import example.logserver.LogReceiver;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The title bar's hidden menu (five quick touches) and its "Upload Log" choice: the log that
 * logcat (stubs/bin/logcat here) gives reaches the log receiver, a local replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadLogDeliversTheLogToTheReceiver() throws Exception {
        // Port 0 lets the system choose a free port, so the URL is read back from the receiver
        // rather than fixed.
        LogReceiver receiver = new LogReceiver(folder.getRoot()).start(0);
        String saved = System.setProperty("oxygenlive.log.url", receiver.getBaseUrl());
        try {
            View root = AppRunner.openView("<app id='523' xv='1'><nav/><block id='29013' type='titleBar' titleText='Chats'/>"
                    + "<view id='4980'><segment anchor='top'><block id='29013'/></segment><segment anchor='middle'/>"
                    + "<segment anchor='bottom'/></view></app>", "4980").getWindow().getDecorView();
            View bar = findText(root, "Chats");
            // The text view may not hold the touch listener itself, so the loop climbs parents to
            // the first ancestor that has one, which is the view that takes the taps.
            while (shadowOf(bar).getOnTouchListener() == null)
                bar = (View) bar.getParent();
            // Each event is a single ACTION_DOWN stamped with the current uptime, so all five fall
            // close together.
            for (int i = 0; i < 5; i++)
                bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));

            findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Upload Log").performClick();

            // waitFor polls until the receiver has recorded an upload, instead of asserting
            // straight after the tap.
            waitFor(() -> !receiver.getUploads().isEmpty());
            Map<String, String> upload = receiver.getUploads().get(0);
            assertEquals("523", upload.get("app"));
            assertEquals("console.txt", upload.get("file"));
            // The received text is passed as the assertion message, so a failing prefix check
            // prints what arrived.
            assertTrue(upload.get("data"), upload.get("data").startsWith("--------- beginning of main"));
        } finally {
            System.setProperty("oxygenlive.log.url", saved);
            receiver.stop();
        }
    }
}
