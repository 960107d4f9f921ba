/*
 * Starts the splash screen on a fresh install and checks that its loading message begins with the
 * initializing line and is on screen. Before each test the documents folder is wiped, and after
 * each test the view timer is cancelled so that no timer carries into the next test.
 */
package com.veldato.oxygen.oxygenlive;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The splash tells the user what the first launch is doing. */
@RunWith(RobolectricTestRunner.class)
public class SplashStatusTest
{
    @Before
    public void freshInstall()
    {
        LaunchTest.delete(new File(AppResource.getDocumentsPathForFile("")));
    }

    @After
    public void stopViewTimer()
    {
        AppResource.getInstance().cancelViewTimer();
    }

    @Test
    public void firstLaunchShowsItsStatusText() throws Exception
    {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TextView status = (TextView) splash.findViewById(R.id.splash_loading_msg);
        // Stops once any text appears, or after 100 rounds of 10 ms looper time plus 10 ms real
        // sleep. On a timeout, the assertion below prints the text it found as its message.
        for (int i = 0; i < 100 && status.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Initializing...\n"));
        assertTrue(status.isShown());
    }
}
