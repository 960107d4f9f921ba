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
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.SplashScreen;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.models.other.App;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParser;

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
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Event steps built by ESEventScripts, parsed into an app and run the way the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest
{
    private static final String SEGMENTS = "<segment anchor='top'/><segment anchor='middle'/><segment anchor='bottom'/>";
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
            + "<block id='29159' type='text' text='Live chat'/><block id='29160' type='text' text='Photos'/>"
            + "<block id='29161' type='container' block='29160'/>"
            + "<view id='4965' name='Home'>" + SEGMENTS + "</view>"
            + "<view id='4975' name='Show'><segment anchor='top'/><segment anchor='middle'><block id='29161'/></segment><segment anchor='bottom'/></view>"
            + "<view id='4967' name='Chats'><segment anchor='top'><block id='29013'/></segment><segment anchor='middle'/><segment anchor='bottom'/></view>"
            + "<view id='4998' name='Chat'><segment anchor='top'><block id='29143'/></segment><segment anchor='middle'/><segment anchor='bottom'/></view>"
            + "<view id='4980' name='Guest'>" + SEGMENTS + "</view>"
            + "<view id='4999' name='Contact'>" + SEGMENTS + "</view>"
            + "</app>";

    private AppResource res;
    private App app;

    @Before
    public void setUp() throws Exception
    {
        res = (AppResource) RuntimeEnvironment.getApplication();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(APP_XML));
        AppParser.parseXML(res, parser);
        app = res.getApp();
    }

    @After
    public void tearDown()
    {
        res.cancelViewTimer();
    }

    private static HashMap<String, String> step(String... keysAndValues)
    {
        HashMap<String, String> dict = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            dict.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return dict;
    }

    /** The view records its timerExpiration in the dictionary, through a dict_add step. */
    private void recordTimerOn(String viewId)
    {
        ArrayList<Script> steps = new ArrayList<Script>();
        steps.add(Script.getScriptWithDict(step("action", "dict_add", "key", "timerFiredOn", "value", viewId)));
        res.getViewWithId(viewId).addEvent("timerExpiration", steps);
    }

    /** Waits for the app's view timer (a java.util.Timer thread) to post timerExpiration. */
    private String awaitTimer() throws InterruptedException
    {
        for (int i = 0; i < 60 && DictMgr.getInstance().getDictValueForKey("timerFiredOn") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return DictMgr.getInstance().removeDictValueForKey("timerFiredOn");
    }

    private ActivityController<AppViewControllerActivity> open(String viewId)
    {
        Intent intent = new Intent(res, AppViewControllerActivity.class).putExtra("view", viewId);
        return Robolectric.buildActivity(AppViewControllerActivity.class, intent).setup();
    }

    @Test
    public void appLaunchBuildsItsStepsInOrder() throws Exception
    {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Script script : ESEventScripts.getEventScript("appLaunch")) {
            classes.add(script.getClass());
        }
        assertEquals(Arrays.<Class<?>>asList(AddValueForKeyScript.class, AddValueForKeyScript.class,
                AddValueForKeyScript.class, AddValueForKeyScript.class, AddValueForKeyScript.class,
                AddFilterScript.class, SetSortFieldScript.class, SetSortFieldScript.class,
                SetSortFieldScript.class, SwitchViewScript.class, StartTimerScript.class), classes);
    }

    @Test
    public void launchSkipsTheDisabledStepSortsAndOpensTheFirstViewFromTheSplashScreen() throws Exception
    {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();

        // As SplashScreen.launchApp raises it.
        assertTrue(app.handleEvent(splash, "launch"));

        // The third dict_add sets mode only on an "iPad"; it is skipped and the steps after it run.
        DictMgr dict = DictMgr.getInstance();
        assertNull(dict.getDictValueForKey("mode"));
        assertEquals("Portrait", dict.getDictValueForKey("orientation"));
        assertEquals("android", dict.getDictValueForKey("dartos"));
        LocalQueryMgr events = AppResource.getLocalQueryMgrWithDataSourcePath(new DataSourcePath("/1350/event"));
        assertEquals(new DataSourcePath("/1350/event/starttime"), events.getSortField());
        assertFalse(events.isSortDescending());
        assertTrue(AppResource.getLocalQueryMgrWithDataSourcePath(new DataSourcePath("/1350/video")).isSortDescending());
        // The switch opens 4965 without history and closes the splash screen; the timer waits for 4965.
        assertTrue(splash.isFinishing());
        assertEquals("4965", shadowOf(splash).getNextStartedActivity().getStringExtra("view"));
        assertEquals(StartTimerScript.class, res.getPostSwitchViewScripts().get(0).getClass());
    }

    @Test
    public void unknownActionIsDropped()
    {
        HashMap<String, String> dict = step("action", "view_flip", "view", "4965");
        assertNull(Script.getScriptWithDict(dict));
        // ESCustomHooks.runScript forwards any dict; an unknown action is logged, not thrown.
        ESCustomHooks.runScript(Robolectric.buildActivity(Activity.class).setup().get(), dict);
    }

    @Test
    public void switchDefersTheStepsAfterItToTheNewView() throws Exception
    {
        // blockTitleBar29143TapLeft: view_change to 4999 (no history), then view_timer_start 1.
        recordTimerOn("4999");
        AppViewControllerActivity current = open("4998").get();

        assertTrue(res.getBlockWithID("29143").handleEvent(current, "tapLeft"));

        assertTrue(current.isFinishing());
        Intent next = shadowOf(current).getNextStartedActivity();
        assertEquals("4999", next.getStringExtra("view"));
        assertEquals(StartTimerScript.class, res.getPostSwitchViewScripts().get(0).getClass());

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
        ActivityController<AppViewControllerActivity> below = open("4965");
        res.incrementHistoryStackCounter(below.get());
        below.pause().stop();
        AppViewControllerActivity top = open("4967").get();

        top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(top.isFinishing());
        below.restart().resume();
        assertFalse(res.hasHistory());
        assertEquals("4965", awaitTimer());
    }

    @Test
    public void alertBeforeASwitchShowsOnTheNewView() throws Exception
    {
        ArrayList<Script> steps = new ArrayList<Script>(Arrays.asList(
                Script.getScriptWithDict(step("action", "alert", "prompt", "Hello [[dict:_os]]")),
                Script.getScriptWithDict(step("action", "view_change", "view", "4999"))));
        res.getViewWithId("4998").addEvent("tap", steps);
        AppViewControllerActivity current = open("4998").get();

        current.handleESViewEvent("tap");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Robolectric.buildActivity(AppViewControllerActivity.class, shadowOf(current).getNextStartedActivity()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello android", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void emailOpensTheComposerAndItsCloseRaisesEmailWindowClosed() throws Exception
    {
        res.getViewWithId("4999").addEvent("emailWindowClosed", new ArrayList<Script>(Arrays.asList(
                Script.getScriptWithDict(step("action", "dict_add", "key", "emailClosed", "value", "yes")))));
        AppViewControllerActivity current = open("4999").get();

        // The button row's first button: blockButtonRow29060Tap0, a plain-text email.
        res.getBlockWithID("29060").getSettings().get(0).handleEvent(current, "tap");

        ShadowActivity.IntentForResult sent = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(1234, sent.requestCode);
        Intent mail = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("Hi from OxygenLive!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hello,"));

        shadowOf(current).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("yes", DictMgr.getInstance().removeDictValueForKey("emailClosed"));
    }

    @Test
    public void actionSheetShowsTheDialogBlockWhoseButtonsRaiseTheirSettingEvents() throws Exception
    {
        AppViewControllerActivity current = open("4998").get();

        // customFacebook: action_sheet on dialog block 29085.
        res.getBlockWithID("29034").getSettings().get(0).handleEvent(current, "tap");

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Button guest = (Button) sheet.findViewById(1);
        assertEquals("Guest", guest.getText().toString());
        // blockDialog29085Tap1: view_change to 4980.
        guest.performClick();
        assertEquals("4980", shadowOf(current).getNextStartedActivity().getStringExtra("view"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void containerSetBlockSwapsTheBlockShownInTheContainer() throws Exception
    {
        AppViewControllerActivity current = open("4975").get();
        View container = current.findViewById(29161);
        assertEquals(View.VISIBLE, container.findViewById(29160).getVisibility());

        // blockCarousel29184Tap: container_set_block 29161 to 29159, then block_refresh 29159.
        res.getBlockWithID("29184").handleEvent(current, "tap");

        assertEquals(View.GONE, container.findViewById(29160).getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(29159).getVisibility());
        assertEquals(res.getBlockWithID("29159"), current.getControllerForBlock("29159").getBlock());
    }
}
