/*
 * Sends the media-mounted broadcast and then the media-eject broadcast for the app's SD-card temp
 * folder, and checks that AppResource.isSDCardMounted follows each one. Receivers are enabled
 * before anything is sent. The main looper is idled after each send so the receiver runs before
 * the assert.
 */
package com.veldato.oxygen.oxygenlive.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.veldato.oxygen.oxygenlive.AppResource;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's media receivers switch its SD-card state. */
@RunWith(RobolectricTestRunner.class)
public class SDCardBroadcastReceiverTest {

    @Test
    public void mountAndEjectBroadcastsSwitchMountedState() {
        AppResource app = AppResource.getInstance();
        AppResource.enableBroadcastReceivers();
        // the card as the app names it: its own folder there
        Uri card = Uri.fromFile(new File(AppResource.getTempDirSDCard()));

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        // Broadcasts are delivered through the main looper, so without idling the mounted state
        // would be read before the receiver ran.
        shadowOf(getMainLooper()).idle();
        assertTrue(app.isSDCardMounted());

        // The eject uses the same card URI, so the state must go from true back to false.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, card));
        shadowOf(getMainLooper()).idle();
        assertFalse(app.isSDCardMounted());
    }
}
