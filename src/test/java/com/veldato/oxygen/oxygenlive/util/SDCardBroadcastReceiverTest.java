package com.veldato.oxygen.oxygenlive.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.veldato.oxygen.oxygenlive.AppResource;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's media receivers switch its SD-card state. */
@RunWith(RobolectricTestRunner.class)
public class SDCardBroadcastReceiverTest {

    // LogMgr opens its log file under this host path once the card is mounted
    private static final File SDCARD = new File("/sdcard");
    private final boolean sdcardExisted = SDCARD.exists();

    @After
    public void removeLogDir() {
        if (!sdcardExisted) {
            delete(SDCARD);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    @Test
    public void mountAndEjectBroadcastsSwitchMountedState() {
        AppResource app = AppResource.getInstance();
        AppResource.enableBroadcastReceivers();

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(SDCARD)));
        shadowOf(getMainLooper()).idle();
        assertTrue(app.isSDCardMounted());

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(SDCARD)));
        shadowOf(getMainLooper()).idle();
        assertFalse(app.isSDCardMounted());
    }
}
