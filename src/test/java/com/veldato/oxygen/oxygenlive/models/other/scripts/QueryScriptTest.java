package com.veldato.oxygen.oxygenlive.models.other.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.SplashScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The db_* steps on the events of the app started from its launcher, with app.xml and the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class QueryScriptTest
{
    @After
    public void stopViewTimer()
    {
        AppResource.getInstance().cancelViewTimer();
    }

    /** The start times of the bundled events that have ended. */
    private static final List<String> ENDED = Arrays.asList("2011-06-01 13:00:00", "2026-11-25 18:00:00",
            "2026-11-28 02:00:00", "2026-11-30 13:00:00");

    /** From the app's start with app.xml and the bundled database, the nav's Past Chats (appSwitch1). */
    private AppViewControllerActivity launchAndOpenPastChats() throws Exception
    {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppViewControllerActivity home = Robolectric.buildActivity(AppViewControllerActivity.class,
                AppRunner.runUntilStarted(splash, AppViewControllerActivity.class)).setup().get();
        // A filter on starttime left on the events, as a db_filter step leaves one.
        assertTrue(ScriptTest.run(home, "action", "db_filter", "feed", "/1350/event", "field", "/1350/event/starttime", "criteria", "< \"2000\""));
        shadowOf(home).clickMenuItem(0);
        AppViewControllerActivity pastChats = Robolectric.buildActivity(AppViewControllerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppRunner.settle();
        return pastChats;
    }

    /** The start times shown by the Past Chats list (block 29219); an empty list is hidden. */
    private static List<String> eventRows(AppViewControllerActivity pastChats) throws Exception
    {
        AppRunner.settle();
        ListView list = AppRunner.find(pastChats.findViewById(29219), ListView.class);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            rows.add(AppRunner.find(list.getChildAt(i), TextView.class).getText().toString());
        }
        return rows;
    }

    @Test
    public void pastChatsClearsTheStartFilterAndListsOnlyEndedEvents() throws Exception
    {
        // appSwitch1: db_filter_clear on starttime, then db_filter endtime < now replacing the
        // launch's endtime > now. Four bundled events have ended.
        AppViewControllerActivity pastChats = launchAndOpenPastChats();

        assertEquals(ENDED, eventRows(pastChats));
    }

    @Test
    public void aViewPushedWhileTheFeedIsQueriedStillListsItsRows() throws Exception
    {
        AppViewControllerActivity pastChats = launchAndOpenPastChats();

        // The refresh starts a query; the pushed view copies the state that query then leaves.
        assertTrue(ScriptTest.run(pastChats, "action", "db_filter", "feed", "/1350/event", "field", "/1350/event/starttime", "criteria", "< \"2090\""));
        assertTrue(ScriptTest.run(pastChats, "action", "view_refresh"));
        assertTrue(ScriptTest.run(pastChats, "action", "view_change", "view", "4978", "history", "push"));
        AppViewControllerActivity pushed = Robolectric.buildActivity(AppViewControllerActivity.class,
                shadowOf(pastChats).getNextStartedActivity()).setup().get();
        assertEquals(ENDED, eventRows(pushed));
    }

    @Test
    public void dbRestoreBringsBackTheSavedFiltersAndViewRefreshRedrawsTheList() throws Exception
    {
        AppViewControllerActivity pastChats = launchAndOpenPastChats();

        assertTrue(ScriptTest.run(pastChats, "action", "db_save", "feed", "/1350/event"));
        assertTrue(ScriptTest.run(pastChats, "action", "db_filter", "feed", "/1350/event", "field", "/1350/event/starttime", "criteria", "< \"2000\""));
        assertTrue(ScriptTest.run(pastChats, "action", "view_refresh"));
        assertEquals(Arrays.<String>asList(), eventRows(pastChats));

        assertTrue(ScriptTest.run(pastChats, "action", "db_restore", "feed", "/1350/event"));
        assertTrue(ScriptTest.run(pastChats, "action", "view_refresh"));
        assertEquals(ENDED, eventRows(pastChats));
    }
}
