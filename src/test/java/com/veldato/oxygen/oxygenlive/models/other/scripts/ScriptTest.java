/*
 * Runs event steps against an app parsed from APP_XML before each test, raising them through
 * blocks, settings, views, the back key or the run helper. The steps' effects are read from the
 * DictMgr dictionary, Robolectric shadows (started intents, dialogs, toasts) and the AppResource
 * singleton, which holds the views, blocks, history counter, view timer and the list of steps
 * deferred until after a view switch. Steps after a view_change are expected to wait in that list
 * until the next activity is set up or resumed. Timer tests depend on the timer thread posting
 * timerExpiration to the main looper, which awaitTimer drives by hand.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.SplashScreen;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.models.other.App;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.ESLocation;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParserTest;
import com.veldato.oxygen.oxygenlive.reporting.ReportingMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Event steps built by ESEventScripts, parsed into an app and run the way the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest
{
    /**
     * Three empty anchors (top, middle, bottom) for views that show no blocks.
     */
    private static final String SEGMENTS = "<segment anchor='top'/><segment anchor='middle'/><segment anchor='bottom'/>";
    /**
     * Block ids and view ids here are the ones the tests look up; container 29161 shows block
     * 29160 at first, and the data source tables are the ones the launch steps sort.
     */
    private static final String APP_XML = "<app id='523' name='OxygenLive' version='1.0' build='1' xv='1'>"
            + "<event name='launch' method='appLaunch'/>"
            + "<nav sections='1'><setting instance='0' caption='Polls'><event name='switch' method='appSwitch3'/></setting></nav>"
            + "<dataSource id='1350' name='OL'>"
            + "<table name='event' puk='id'><field name='id'/><field name='starttime'/><field name='endtime'/></table>"
            + "<table name='video' puk='id'><field name='id'/><field name='playstartdate'/></table>"
            + "<table name='photo' puk='id'><field name='id'/><field name='pubdate'/></table>"
            + "</dataSource>"
            + "<block id='29013' type='titleBar' titleText='Chats' leftButtonStyle='Back'>"
            + "<event name='tapLeft' method='blockTitleBar29013TapLeft'/></block>"
            + "<block id='29143' type='titleBar' titleText='Chat'><event name='tapLeft' method='blockTitleBar29143TapLeft'/></block>"
            + "<block id='29060' type='buttonRow'><setting image='mail.png'><event name='tap' method='blockButtonRow29060Tap0'/></setting></block>"
            + "<block id='29034' type='buttonRow'><setting image='fb.png'><event name='tap' method='customFacebook'/></setting></block>"
            + "<block id='29085' type='dialog' title='Facebook' prompt='Share with friends?'>"
            + "<setting caption='Log in'><event name='tap' method='blockDialog29085Tap0'/></setting>"
            + "<setting caption='Guest'><event name='tap' method='blockDialog29085Tap1'/></setting></block>"
            + "<block id='29184' type='carousel'><event name='tap' method='blockCarousel29184Tap'/></block>"
            + "<block id='29000' type='carousel'><event name='tap' method='blockCarousel29000Tap'/></block>"
            + "<block id='29017' type='verticalSizer'><event name='tap' method='blockVerticalSizer29017Tap'/></block>"
            + "<block id='29159' type='text' text='Live chat'/><block id='29160' type='text' text='Photos'/>"
            + "<block id='29161' type='container' block='29160'/>"
            + "<view id='4965' name='Home'>" + SEGMENTS + "</view>"
            + "<view id='4975' name='Show'><segment anchor='top'/><segment anchor='middle'><block id='29161'/></segment><segment anchor='bottom'/></view>"
            + "<view id='4967' name='Chats'><segment anchor='top'><block id='29013'/></segment><segment anchor='middle'/><segment anchor='bottom'/></view>"
            + "<view id='4998' name='Chat'><segment anchor='top'><block id='29143'/></segment><segment anchor='middle'/><segment anchor='bottom'/></view>"
            + "<view id='4980' name='Guest'>" + SEGMENTS + "</view>"
            + "<view id='4999' name='Contact'>" + SEGMENTS + "</view>"
            + "<view id='4982' name='Video'><segment anchor='top'/><segment anchor='middle'><block id='29159'/></segment><segment anchor='bottom'/></view>"
            + "</app>";

    /**
     * The Robolectric application, cast to the app's own class; views, blocks, history and the
     * view timer are reached through it.
     */
    private AppResource res;
    private App app;

    @Before
    public void setUp() throws Exception
    {
        res = (AppResource) RuntimeEnvironment.getApplication();
        // Parsing fills AppResource's App, from which res.getViewWithId and res.getBlockWithID
        // return the objects the tests add events to.
        app = AppParserTest.parse(APP_XML);
        // The app keeps its own databases (preferences, locations) under /data/data/<package>/databases.
        new File(AppResource.getDefaultDatabasePathForFile("")).mkdirs();
    }

    @After
    public void tearDown()
    {
        // Stops any view timer a test started, so a timer thread does not keep posting
        // timerExpiration after the test ends.
        res.cancelViewTimer();
    }

    /**
     * Pairs its arguments as key, value; an odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps the later value.
     */
    private static HashMap<String, String> step(String... keysAndValues)
    {
        HashMap<String, String> dict = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            dict.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return dict;
    }

    /** Builds a step as a caller does and runs it as EventHandler.runScripts runs a step that is no switch. */
    public static boolean run(Activity on, String... keysAndValues)
    {
        // Returns execIfEnabled's flag; every test that uses run asserts it is true.
        return Script.getScriptWithDict(step(keysAndValues)).execIfEnabled(on);
    }

    /** The view records its timerExpiration in the dictionary, through a dict_add step. */
    private void recordTimerOn(String viewId)
    {
        ArrayList<Script> steps = new ArrayList<Script>();
        steps.add(Script.getScriptWithDict(step("action", "dict_add", "key", "timerFiredOn", "value", viewId)));
        // Sets the view's timerExpiration steps, so a fired timer leaves the view id under
        // timerFiredOn for awaitTimer to read.
        res.getViewWithId(viewId).addEvent("timerExpiration", steps);
    }

    /** Waits for the app's view timer (a java.util.Timer thread) to post timerExpiration. */
    private String awaitTimer() throws InterruptedException
    {
        // Polls up to 60 times, sleeping 50 ms and then idling the main looper so the timer's
        // posted event runs, which gives the timer about three seconds to fire.
        for (int i = 0; i < 60 && DictMgr.getInstance().getDictValueForKey("timerFiredOn") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removing the key both returns it and clears it, so a later wait starts from null; null
        // comes back when no timer fired.
        return DictMgr.getInstance().removeDictValueForKey("timerFiredOn");
    }

    @Test
    public void launchSkipsTheDisabledStepSortsAndOpensTheFirstViewFromTheSplashScreen() throws Exception
    {
        // Only created, not started, so the launch event below runs on an activity that has not
        // shown any view.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();

        // As SplashScreen.launchApp raises it.
        assertTrue(app.handleEvent(splash, "launch"));

        // The third dict_add sets mode only on an "iPad"; it is skipped and the steps after it run.
        DictMgr dict = DictMgr.getInstance();
        assertNull(dict.getDictValueForKey("mode"));
        // These keys are set by the launch steps that follow the skipped one, which shows that
        // skipping one step does not stop the rest.
        assertEquals("Portrait", dict.getDictValueForKey("orientation"));
        assertEquals("android", dict.getDictValueForKey("dartos"));
        // The sort set by launch lives on the LocalQueryMgr for each table path: event sorts by
        // starttime ascending, video descending.
        LocalQueryMgr events = AppResource.getLocalQueryMgrWithDataSourcePath(new DataSourcePath("/1350/event"));
        assertEquals(new DataSourcePath("/1350/event/starttime"), events.getSortField());
        assertFalse(events.isSortDescending());
        assertTrue(AppResource.getLocalQueryMgrWithDataSourcePath(new DataSourcePath("/1350/video")).isSortDescending());
        // The switch opens 4965 without history and closes the splash screen; the timer waits for 4965.
        assertTrue(splash.isFinishing());
        assertEquals("4965", shadowOf(splash).getNextStartedActivity().getStringExtra("view"));
        // The head of the deferred list is the view_timer_start that follows the switch, not yet
        // run on the splash screen.
        assertEquals(StartTimerScript.class, res.getPostSwitchViewScripts().get(0).getClass());
    }

    @Test
    public void switchDefersTheStepsAfterItToTheNewView() throws Exception
    {
        // blockTitleBar29143TapLeft: view_change to 4999 (no history), then view_timer_start 1.
        recordTimerOn("4999");
        // Opens view 4998, whose top segment holds title bar 29143.
        AppViewControllerActivity current = AppRunner.open("4998");

        // handleEvent returns true when the block has steps for tapLeft.
        assertTrue(res.getBlockWithID("29143").handleEvent(current, "tapLeft"));

        assertTrue(current.isFinishing());
        Intent next = shadowOf(current).getNextStartedActivity();
        assertEquals("4999", next.getStringExtra("view"));
        assertEquals(StartTimerScript.class, res.getPostSwitchViewScripts().get(0).getClass());

        // Setting up the activity from the started intent is what runs the deferred steps, so the
        // list empties and the timer then fires on 4999.
        Robolectric.buildActivity(AppViewControllerActivity.class, next).setup();
        assertTrue(res.getPostSwitchViewScripts().isEmpty());
        assertEquals("4999", awaitTimer());
    }

    @Test
    public void stepsAfterABackSwitchRunOnThePreviousView() throws Exception
    {
        // View 4967's title bar has the Back style: the back key raises its tapLeft,
        // blockTitleBar29013TapLeft: view_change "back", then view_timer_start 1.
        recordTimerOn("4965");
        // View 4965 is opened directly so that it can serve as the view that back returns to.
        ActivityController<AppViewControllerActivity> below = Robolectric.buildActivity(AppViewControllerActivity.class,
                new Intent(res, AppViewControllerActivity.class).putExtra("view", "4965")).setup();
        // Counts 4965 as a history entry, which the Back switch needs in order to return to it.
        res.incrementHistoryStackCounter(below.get());
        // Pausing and stopping 4965 puts it in the state of an activity covered by the next one.
        below.pause().stop();
        AppViewControllerActivity top = AppRunner.open("4967");

        // The Back-style title bar makes the back key raise tapLeft instead of the default back
        // handling.
        top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(top.isFinishing());
        // Bringing 4965 back to the front is where the deferred timer step runs, as awaitTimer
        // confirms below.
        below.restart().resume();
        // The back switch took the one history entry counted above, leaving none.
        assertFalse(res.hasHistory());
        assertEquals("4965", awaitTimer());
    }

    @Test
    public void alertBeforeASwitchShowsOnTheNewView() throws Exception
    {
        // The alert comes before the switch in the step list, yet the test expects it on the new
        // view, not on 4998.
        ArrayList<Script> steps = new ArrayList<Script>(Arrays.asList(
                Script.getScriptWithDict(step("action", "alert", "prompt", "Hello [[dict:_os]]")),
                Script.getScriptWithDict(step("action", "view_change", "view", "4999"))));
        res.getViewWithId("4998").addEvent("tap", steps);
        AppViewControllerActivity current = AppRunner.open("4998");

        current.handleESViewEvent("tap");
        // Nothing is shown on 4998: the alert waits with the steps tied to the switch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Setting up the next activity runs the held alert on view 4999.
        Robolectric.buildActivity(AppViewControllerActivity.class, shadowOf(current).getNextStartedActivity()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The prompt's [[dict:_os]] token is expanded to "android" before the dialog shows.
        assertEquals("Hello android", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void emailOpensTheComposerAndItsCloseRaisesEmailWindowClosed() throws Exception
    {
        res.getViewWithId("4999").addEvent("emailWindowClosed", new ArrayList<Script>(Arrays.asList(
                Script.getScriptWithDict(step("action", "dict_add", "key", "emailClosed", "value", "yes")))));
        AppViewControllerActivity current = AppRunner.open("4999");

        // The button row's first button: blockButtonRow29060Tap0, a plain-text email.
        res.getBlockWithID("29060").getSettings().get(0).handleEvent(current, "tap");

        // The email is started for a result with request code 1234; the send intent itself travels
        // in the started intent's EXTRA_INTENT extra.
        ShadowActivity.IntentForResult sent = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(1234, sent.requestCode);
        Intent mail = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("Hi from OxygenLive!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hello,"));

        // A cancelled result still raises emailWindowClosed on 4999, which stores "yes".
        shadowOf(current).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("yes", DictMgr.getInstance().removeDictValueForKey("emailClosed"));
    }

    @Test
    public void actionSheetShowsTheDialogBlockWhoseButtonsRaiseTheirSettingEvents() throws Exception
    {
        // Opens view 4998, which does not itself hold block 29034; the setting's tap is raised
        // directly.
        AppViewControllerActivity current = AppRunner.open("4998");

        // customFacebook: action_sheet on dialog block 29085.
        res.getBlockWithID("29034").getSettings().get(0).handleEvent(current, "tap");

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Button ids follow the dialog block's setting positions: id 1 is the second setting,
        // Guest.
        Button guest = (Button) sheet.findViewById(1);
        assertEquals("Guest", guest.getText().toString());
        // blockDialog29085Tap1: view_change to 4980.
        guest.performClick();
        assertEquals("4980", shadowOf(current).getNextStartedActivity().getStringExtra("view"));
        // Tapping a button both runs its setting's steps and closes the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void containerSetBlockSwapsTheBlockShownInTheContainer() throws Exception
    {
        AppViewControllerActivity current = AppRunner.open("4975");
        // Block views use their block ids as Android view ids, so the container and its contents
        // are found by those numbers.
        View container = current.findViewById(29161);
        assertEquals(View.VISIBLE, container.findViewById(29160).getVisibility());

        // blockCarousel29184Tap: container_set_block 29161 to 29159, then block_refresh 29159.
        res.getBlockWithID("29184").handleEvent(current, "tap");

        // The replaced block is hidden with GONE, not removed, and the new one is made visible
        // inside the same container.
        assertEquals(View.GONE, container.findViewById(29160).getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(29159).getVisibility());
        // The controller for 29159 is bound to the block AppResource holds under that id.
        assertEquals(res.getBlockWithID("29159"), current.getControllerForBlock("29159").getBlock());
    }

    @Test
    public void layerRemoveHidesTheLayerShownOverTheView() throws Exception
    {
        AppViewControllerActivity current = AppRunner.open("4975");
        // layer_add shows view 4982 over the current view, findable under its view id.
        assertTrue(run(current, "action", "layer_add", "view", "4982"));
        assertEquals(View.VISIBLE, current.findViewById(4982).getVisibility());

        // blockCarousel29000Tap: dict_add videoTitle, layer_remove 4982, block_refresh 29070.
        res.getBlockWithID("29000").handleEvent(current, "tap");

        // The layer is hidden with GONE rather than removed from the view tree.
        assertEquals(View.GONE, current.findViewById(4982).getVisibility());
    }

    @Test
    public void verticalSizerHelpShowsUntilTheStoredChoiceTurnsItOff() throws Exception
    {
        AppViewControllerActivity current = AppRunner.open("4975");
        DictMgr dict = DictMgr.getInstance();
        // A stored value of "1" turns the help on before any tap.
        dict.setDictValue("showVerticalSizerHelp", "1");
        // A post_hook names its method the same way.
        assertTrue(run(current, "action", "post_hook", "class", "OxygenLive", "method", "showVerticalSizerHelp"));
        // The post_hook's call to showVerticalSizerHelp shows one toast.
        assertEquals(1, ShadowToast.shownToastCount());

        // blockVerticalSizer29017Tap: pre_hook OxygenLive.showVerticalSizerHelp, dict_add "no", pref_save.
        res.getBlockWithID("29017").handleEvent(current, "tap");
        // The tap's pre_hook shows the help a second time, before the tap's dict_add stores "no".
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Drag this bar up or down to resize the chat windows.", ShadowToast.getTextOfLatestToast());

        // The choice is stored: the next start loads it, and the help stays off.
        dict.removeDictValueForKey("showVerticalSizerHelp");
        // Reloading the stored preferences brings back "no", which shows pref_save wrote the
        // choice.
        dict.loadPreferences();
        assertEquals("no", dict.getDictValueForKey("showVerticalSizerHelp"));
        res.getBlockWithID("29017").handleEvent(current, "tap");
        // With "no" loaded, the same tap shows no help, so the count stays at 2.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void eventAddOpensTheCalendarWithTheEventInGmt() throws Exception
    {
        AppViewControllerActivity current = AppRunner.open("4999");
        DictMgr.getInstance().setDictValue("show", "Night Dish");

        assertTrue(run(current, "action", "event_add", "title", "[[dict:show]]", "start_date", "2030-01-09 02:00",
                "date_format", "yyyy-MM-dd HH:mm", "duration", "90", "location", "Studio 3"));

        Intent edit = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("vnd.android.cursor.item/event", edit.getType());
        // The start date is read as GMT: "2030-01-09 02:00" becomes 2030-01-09T02:00:00Z.
        long begin = Instant.parse("2030-01-09T02:00:00Z").toEpochMilli();
        assertEquals(begin, edit.getLongExtra("beginTime", 0));
        // A duration of 90 minutes adds 90 × 60000 = 5,400,000 ms to the begin time.
        assertEquals(begin + 90 * 60000, edit.getLongExtra("endTime", 0));
        assertFalse(edit.getBooleanExtra("allDay", true));
        assertEquals("Night Dish", edit.getStringExtra("title"));
        assertEquals("Studio 3", edit.getStringExtra("eventLocation"));
    }

    @Test
    public void callDialsTheExpandedNumber() throws Exception
    {
        AppViewControllerActivity current = AppRunner.open("4999");
        DictMgr.getInstance().setDictValue("phone", "5551234");

        // The number token is expanded from the dictionary before dialling, giving tel:5551234.
        assertTrue(run(current, "action", "call", "number", "[[dict:phone]]"));

        Intent call = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
    }

    @Test
    public void locAddStoresThePlaceForTheLocationsList() throws Exception
    {
        // nanoTime makes the name unique, so rows stored by earlier runs do not match.
        String place = "Studio " + System.nanoTime();

        // The name is padded with spaces, and the lookup below matches the unpadded place, so
        // loc_add is expected to trim it.
        assertTrue(run(AppRunner.open("4999"), "action", "loc_add", "name", " " + place + " ", "latitude", "40.7", "longitude", "-74.0"));

        // As LocationsListController reads its rows.
        ESLocation stored = null;
        // An empty ESLocation as the example returns every stored row; if no row matches, stored
        // stays null and the next line throws.
        for (Object row : new ESLocation().queryByExample()) {
            if (place.equals(((ESLocation) row).getName()))
                stored = (ESLocation) row;
        }
        assertEquals("40.7", stored.getLatitude());
        assertEquals("-74.0", stored.getLongitude());
        // Deletes the row so the locations store keeps no test entry.
        stored.delete();
    }

    @Test
    public void viewTimerCancelStopsTheStartedTimer() throws Exception
    {
        recordTimerOn("4999");
        AppViewControllerActivity current = AppRunner.open("4999");

        // Starts a one-second timer and cancels it at once.
        assertTrue(run(current, "action", "view_timer_start", "seconds", "1"));
        assertTrue(run(current, "action", "view_timer_cancel"));

        // awaitTimer polls for about three seconds, well past the one second, and still gets null.
        assertNull(awaitTimer());
    }

    @Test
    public void dictClearRemovesTheKey() throws Exception
    {
        DictMgr.getInstance().setDictValue("title", "Past Chats");

        assertTrue(run(AppRunner.open("4999"), "action", "dict_clear", "key", "title"));

        assertNull(DictMgr.getInstance().getDictValueForKey("title"));
    }

    @Test
    public void urlGetRequestsTheExpandedUrl() throws Exception
    {
        final List<String> hits = new ArrayList<String>();
        // Port 0 lets the system pick a free loopback port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each request's path and query and answers 200; -1 means the response has no
        // body.
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The query keeps a dict token, which url_get must expand before sending.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping?os=[[dict:_os]]";
            assertTrue(run(AppRunner.open("4999"), "action", "url_get", "url", url));
        } finally {
            // The server stops right after run returns, so the request must already have arrived
            // for hits to hold it.
            server.stop(0);
        }
        // Exactly one request arrived, with _os expanded to "android".
        assertEquals(Arrays.asList("/ping?os=android"), hits);
    }

    @Test
    public void eventLogReportsTheUserObject() throws Exception
    {
        AppViewControllerActivity current = AppRunner.open("4999");
        final List<String> reported = new ArrayList<String>();
        // A reporter whose report just records each event name with its parameters.
        TrackingMgr.getInstance().addReportingMgr(new ReportingMgr() {
            @Override
            protected void report(String eventName, Map<String, String> parameters)
            {
                reported.add(eventName + " " + parameters);
            }
        });
        DictMgr.getInstance().setDictValue("show", "Night Dish");

        assertTrue(run(current, "action", "event_log", "type", "show", "value", "[[dict:show]]"));

        // event_log reports a userObject event with the step's type and its expanded value as
        // parameters.
        assertEquals(Arrays.asList("userObject {type=show, value=Night Dish}"), reported);
    }
}
