/*
 * Launches the app from SplashScreen on a wiped documents directory and checks what a user first
 * meets. Two tests go through launch, which waits for the splash to start
 * AppViewControllerActivity and then builds that screen from the splash's own intent. The third
 * test drives the splash itself and waits only briefly. The @Before wipe and the @After timer
 * cancel run around every test, so each one starts as a fresh install and leaves no view timer
 * armed. The third test makes the install look done for this version but leaves no database and no
 * network, and expects the splash to end in the no-network alert.
 */
package com.veldato.oxygen.oxygenlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Starting the app from its launcher, with app.xml and the bundled database, as a user does. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    /**
     * The documents path for an empty file name is the app's documents directory. Deleting it
     * removes the version marker and the databases together.
     */
    private static final File APP_DIR = new File(AppResource.getDocumentsPathForFile(""));

    /**
     * Deletes depth first, so a directory's children go before the directory itself, because
     * File.delete cannot remove a directory that still has entries. A failed delete is ignored.
     */
    static void delete(File f)
    {
        // listFiles returns null for a plain file or a missing path, and that null is what ends
        // the recursion.
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }

    /** A fresh install: no version marker, no databases. */
    @Before
    public void freshInstall()
    {
        delete(APP_DIR);
    }

    /** The launch arms the app's view timer: stop it so it fires in no other test. */
    @After
    public void stopViewTimer()
    {
        AppResource.getInstance().cancelViewTimer();
    }

    /**
     * Runs the splash for up to 3000 looper steps until it starts AppViewControllerActivity, and
     * expects its first view to be 4965. It then sets up that activity from the exact intent the
     * splash sent and lets background loads post their results.
     */
    private AppViewControllerActivity launch() throws Exception
    {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent first = AppRunner.runUntilStarted(splash, AppViewControllerActivity.class);
        assertNotNull("the launch opens a view", first);
        assertEquals("4965", first.getStringExtra("view"));
        AppViewControllerActivity screen = Robolectric.buildActivity(AppViewControllerActivity.class, first).setup().get();
        AppRunner.settle();
        return screen;
    }

    /**
     * Depth-first search for the text of the first TextView under v; returns null when there is
     * none. The tests use it to read a list row's first line.
     */
    private static String firstText(View v)
    {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null)
                    return t;
            }
        return null;
    }

    @Test
    public void launchShowsTheHomeViewWithTheBundledShows() throws Exception
    {
        AppViewControllerActivity screen = launch();
        // The home list is the first child of block 29003. With the bundled data the list holds
        // three rows, and the first and third rows are checked by their text.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(29003)).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Morning Talk", firstText(list.getChildAt(0)));
        assertEquals("Night Dish", firstText(list.getChildAt(2)));
    }

    @Test
    public void settingsAboutRowOpensItsViewWithoutADialog() throws Exception
    {
        launch();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Clicks row 0 with a null view. The test expects this row to start a view activity rather
        // than open any dialog.
        settings.getListView().performItemClick(null, 0, 0);
        assertNull(ShadowDialog.getLatestDialog());
        // The intent the settings screen started is set up as a real screen, so the test can check
        // that its reporting name is More.
        Intent next = shadowOf(settings).getNextStartedActivity();
        AppViewControllerActivity screen = Robolectric.buildActivity(AppViewControllerActivity.class, next).setup().get();
        assertEquals("More", screen.getReportingName());
    }

    @Test
    public void missingDatabaseWithNoNetworkShowsTheNoNetworkAlert() throws Exception
    {
        // The install step has run for this version, but the database is gone: the app must fetch
        // it from its metaUrl, which nothing answers, and there is no network.
        File version = new File(AppResource.getDocumentsPathForVersion(
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName));
        // Creates the parent directories first, then an empty marker at the path the app uses for
        // the installed version name. The launch then finds the install step done even though the
        // database is gone.
        version.getParentFile().mkdirs();
        version.createNewFile();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection to the app.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Only 100 steps, about ten seconds of looper time plus the sleeps. The splash must never
        // open a view here, so a short wait keeps the test quick.
        assertNull(AppRunner.runUntilStarted(splash, AppViewControllerActivity.class, 100));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's text must equal the app's no-network string. It is read through the splash
        // so that both come from the same resources.
        assertEquals(splash.getString(R.string.no_network_failed_message), shadowOf(alert).getMessage().toString());
    }
}
