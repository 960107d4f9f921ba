/*
 * Drives the app through whole screen flows, from the launch's first view, as a user's taps, keys
 * and device turns would. An HTTP server serves files from stubs/content to the app's remote loads
 * for the whole class. The test keeps its own stack of AppViewControllerActivity controllers.
 * Every action runs on the top screen and then calls follow, which either opens a newly started
 * view, keeps a non-view intent in other, or pops a finishing screen and resumes the one below.
 * follow then returns the id of the view now in front. Assertions check those view ids and the
 * blocks found on the top screen.
 */
package com.veldato.oxygen.oxygenlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;

import com.sun.net.httpserver.HttpServer;

import example.broadcaster.SignIn;
import example.chat.ChatServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Screen flows from the launcher, with the shipped app.xml and bundled database, while the content
 * server stand-in (the files of stubs/content) answers on 127.0.0.1:8000, as the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFlowTest
{
    /**
     * Shared by all tests in the class: it is started once before them and stopped once after them
     * all.
     */
    private static HttpServer content;
    /**
     * Open view screens, newest at the head, because push and peek both work at the head.
     * Robolectric keeps no back stack for built activities, so open and follow maintain this one.
     */
    private final ArrayDeque<ActivityController<AppViewControllerActivity>> screens = new ArrayDeque<>();
    /** The last screen started that is not one of the app's views (mail, browser). */
    private Intent other;

    @BeforeClass
    public static void startContentServer() throws Exception
    {
        // A backlog of 0 leaves the queue length to the system. Creating the server fails if the
        // port is already bound.
        content = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        content.createContext("/", exchange -> {
            // The request path is resolved under stubs/content. A directory or a missing file is
            // answered with 404.
            File f = new File("stubs/content", exchange.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A length of -1 tells HttpServer that no body follows, whereas 0 would mean a chunked
            // body of unknown length. So a missing file, and also an empty file, is sent with no
            // body.
            exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        content.start();
    }

    @AfterClass
    public static void stopContentServer()
    {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        content.stop(0);
    }

    @Before
    public void freshInstall() throws Exception
    {
        // The same wipe as in LaunchTest, followed by a real launch. The first view it opens
        // becomes the bottom screen of the stack.
        LaunchTest.delete(new File(AppResource.getDocumentsPathForFile("")));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        open(AppRunner.runUntilStarted(splash, AppViewControllerActivity.class));
    }

    @After
    public void stopViewTimer()
    {
        // The launch arms the app's view timer. Cancelling it keeps the timer from firing during
        // the next test.
        AppResource.getInstance().cancelViewTimer();
    }

    // ---- the user's hands ----

    private AppViewControllerActivity top()
    {
        // The head of the deque is the screen in front. If the stack is empty, peek returns null
        // and get throws.
        return screens.peek().get();
    }

    private void open(Intent intent) throws InterruptedException
    {
        // The screen in front is paused and stopped, as happens when another activity covers it.
        if (!screens.isEmpty())
            screens.peek().pause().stop();
        // A switch without history finishes the screens behind it.
        for (ActivityController<AppViewControllerActivity> c : screens.toArray(new ActivityController[0]))
            if (c.get().isFinishing()) {
                // Removal works on an array copy, because removing from the deque while iterating
                // it would throw ConcurrentModificationException. Each screen that has finished is
                // also destroyed, so its teardown runs.
                screens.remove(c);
                c.destroy();
            }
        // The new screen is built from the intent and set up through create, start and resume.
        // Settling afterwards lets its background loads post their results before the next
        // assertion.
        screens.push(Robolectric.buildActivity(AppViewControllerActivity.class, intent).setup());
        AppRunner.settle();
    }

    /** Follows what the last action did: a new view opened, or the view went back. */
    private String follow() throws InterruptedException
    {
        // Settles first, so a start or finish that the action posted has already happened when the
        // checks below run.
        AppRunner.settle();
        // Only the top screen's started intents are read, and each call consumes one intent.
        Intent next = shadowOf(top()).getNextStartedActivity();
        // An intent for AppViewControllerActivity opens a new screen. Any other intent, such as a
        // mail chooser, is kept in other and leaves the stack as it was.
        if (next != null && next.getComponent() != null
                && AppViewControllerActivity.class.getName().equals(next.getComponent().getClassName()))
            open(next);
        else if (next != null)
            other = next;
        else if (top().isFinishing()) {
            // No new intent and a finishing top screen mean the view went back. The top screen is
            // popped and destroyed, and the one below is restarted and resumed, as on a real back.
            screens.pop().pause().stop().destroy();
            // Returns null when the last view screen has gone back, because no view is left to
            // name.
            if (screens.isEmpty())
                return null;
            screens.peek().restart().resume();
            AppRunner.settle();
        }
        // The id of the view in front after the action; for example, tapRow(29003, 0) on the home
        // view returns 4967.
        return top().getCurrentViewId();
    }

    private View block(int id)
    {
        View v = top().findViewById(id);
        // The failure message names the view in front, so a flow that landed on the wrong screen
        // is easy to see.
        assertNotNull("block " + id + " is on view " + top().getCurrentViewId(), v);
        return v;
    }

    private ListView list(int id)
    {
        // The first ListView inside the block, searched depth first.
        return AppRunner.find(block(id), ListView.class);
    }

    private String tapRow(int blockId, int position) throws InterruptedException
    {
        // The row view is built fresh from the adapter, so rows that are not laid out can still be
        // tapped. The position is passed as both the position and the row id.
        AdapterView<?> rows = AppRunner.find(block(blockId), AdapterView.class);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return follow();
    }

    private String tapButton(int blockId, int index) throws InterruptedException
    {
        // Only shown ImageButtons count, in depth-first order, and index picks among them. An
        // index past the last button throws.
        collect(block(blockId), ImageButton.class, new ArrayDeque<View>()).toArray(new View[0])[index].performClick();
        return follow();
    }

    private String tapText(View in, String text) throws InterruptedException
    {
        // Taps the first shown TextView whose text matches exactly. Buttons and EditTexts extend
        // TextView, so they can match too.
        for (View v : collect(in, TextView.class, new ArrayDeque<View>()))
            if (text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return follow();
            }
        // Fails when no shown view in the tree carries that text.
        throw new AssertionError("no \"" + text + "\" to tap");
    }

    private String link(int blockId, String url) throws InterruptedException
    {
        WebView web = AppRunner.find(block(blockId), WebView.class);
        // Hands the url straight to the WebView's client, as if a link in the page were followed.
        // The assertion requires the app to take over that load itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return follow();
    }

    private String menu(int section) throws InterruptedException
    {
        // The section number is passed as the id of the options menu item to click on the top
        // screen.
        shadowOf(top()).clickMenuItem(section);
        return follow();
    }

    private String backKey() throws InterruptedException
    {
        // Sends both halves of a key press, so a handler on either the down or the up action sees
        // the back key.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return follow();
    }

    private String turn(int degrees) throws Exception
    {
        // The activity holds its orientation listener in a private field, and reflection reaches
        // it to report a turn of the given degrees. The photo flow turns to 270 and then back to
        // 0.
        Field f = AppViewControllerActivity.class.getDeclaredField("mOrientationEventListener");
        f.setAccessible(true);
        ((android.view.OrientationEventListener) f.get(top())).onOrientationChanged(degrees);
        return follow();
    }

    /** Runs the looper while the app's view timer runs out in real time. */
    private void waitFor(Callable<Boolean> done) throws Exception
    {
        // Checks first, then sleeps 100 ms and runs 100 ms of looper time, for up to 60 rounds.
        // That allows about six seconds before the final check fails the test.
        for (int i = 0; i < 60 && !done.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    private static <T extends View> ArrayDeque<View> collect(View v, Class<T> type, ArrayDeque<View> into)
    {
        // isShown also requires every ancestor to be visible, so only what a user could reach is
        // collected. The deque keeps depth-first order.
        if (type.isInstance(v) && v.isShown())
            into.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), type, into);
        return into;
    }

    private static String texts(View v)
    {
        StringBuilder sb = new StringBuilder();
        for (View t : collect(v, TextView.class, new ArrayDeque<View>()))
            sb.append(((TextView) t).getText()).append('|');
        return sb.toString();
    }

    private static boolean shown(View v)
    {
        // A null view counts as not shown, so a view missing from the top screen passes a
        // not-shown check.
        return v != null && v.isShown();
    }

    private String alert()
    {
        // The message of the latest alert dialog from any screen. It throws if no alert has been
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the live show's page and its live chat, once the page's timer has found it on air. */
    private void liveChat() throws Exception
    {
        // Opens the first show, goes through the view behind button 29043, and comes back to the
        // show page 4967. It then waits until block 29039 is shown before tapping its button to
        // open view 4979.
        tapRow(29003, 0);
        tapButton(29043, 0);
        assertEquals("4967", tapText(block(29061), "Back"));
        waitFor(() -> shown(top().findViewById(29039)));
        assertEquals("4979", tapButton(29039, 0));
    }

    // ---- the flows ----

    @Test
    public void showPageOpensItsLiveChatScheduleAndPastChats() throws Exception
    {
        // Row 0 of the home list opens the show page 4967, and that page's block 29013 shows the
        // show's name.
        assertEquals("4967", tapRow(29003, 0));
        assertTrue(texts(block(29013)).contains("Morning Talk"));
        assertTrue(shown(top().findViewById(29047)));
        // The page's own block lays out its blocks in a fixed order: position 1 holds 29078 and
        // position 7 holds 29041.
        ViewGroup page = (ViewGroup) block(4967);
        assertEquals(29078, page.getChildAt(1).getId());
        assertEquals(29041, page.getChildAt(7).getId());

        // Button 29040 opens view 4971, whose list 29056 holds two past entries.
        assertEquals("4971", tapButton(29040, 0));
        ListView past = list(29056);
        assertEquals(2, past.getAdapter().getCount());
        assertTrue(texts(past).startsWith("2026-11-30 13:00:00"));
        // Back on the show page with the upcoming filter again; its timer puts the live chat button up.
        assertEquals("4967", tapText(block(29055), "Back"));
        waitFor(() -> shown(top().findViewById(29039)));
        assertEquals("4979", tapButton(29039, 0));
        assertTrue(texts(block(29503)).contains("Live Chat!"));
        assertTrue(texts(list(29514)).startsWith("2020-01-01 00:00:00|2090-01-07 13:00:00|"));
        // Back from the live chat 4979 returns to the show page.
        assertEquals("4967", backKey());
        assertEquals("4965", tapText(block(29013), "Shows"));
        assertEquals(3, list(29003).getAdapter().getCount());

        tapRow(29003, 0);
        tapButton(29040, 0);
        // Row 1 of the past list opens view 4978, and Back from there returns to 4971.
        assertEquals("4978", tapRow(29056, 1));
        assertTrue(texts(block(29033)).contains("Past Chat"));
        assertEquals(2, list(29219).getAdapter().getCount());
        assertEquals("4971", tapText(block(29033), "Back"));
        // Only the first list tap follows its result. The next tap acts on whatever screen it left
        // in front.
        tapRow(29056, 0);
        // The chat opens with no history: back leads to the nav's first section.
        assertEquals("4979", tapRow(29219, 0));
        assertEquals("4978", backKey());
        assertTrue(texts(block(29033)).contains("Past Chats"));
    }

    @Test
    public void showPageMenuOpensPollsMoreAboutAndSignUp() throws Exception
    {
        assertEquals("4967", tapRow(29003, 1));
        tapButton(29047, 0);
        // Button 29047 opens no view; it shows an alert, whose message is checked.
        assertEquals("Text STYLE to 55555 for chat reminders.", alert());
        assertEquals("4973", tapButton(29043, 0));
        assertTrue(texts(block(29509)).contains("No poll"));
        assertEquals("4967", tapText(block(29061), "Back"));
        tapButton(29041, 0);
        // The button started a non-view intent, which follow kept in other. That intent carries
        // the mail intent as its EXTRA_INTENT extra, the way a chooser does.
        Intent mail = other.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Let's Chat on OxygenLive", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("4968", tapButton(29042, 0));
        // Views 4991 and 4976 open on top of 4968, and back returns to 4968 each time.
        assertEquals("4991", tapButton(29046, 0));
        assertEquals("4968", backKey());
        assertEquals("4976", tapButton(29048, 0));
        assertTrue(texts(block(29503)).contains("About OxygenLive"));
        assertEquals("4968", backKey());
        assertEquals("4967", tapText(block(29092), "Back"));

        // The nav's sections, from the options menu.
        assertEquals("4968", menu(3));
        assertTrue(texts(block(29092)).contains("More"));
        assertEquals("4973", menu(2));
        assertEquals("4974", menu(1));
        // Opening this section also sets contentType in the app's dictionary.
        assertEquals("Videos", DictMgr.getInstance().getDictValueForKey("contentType"));
        assertEquals("4978", menu(0));
        // Section 0 opens 4978, and its list starts with the row shown.
        assertTrue(texts(list(29219)).startsWith("2026-11-25 18:00:00|"));
    }

    @Test
    public void videoClipsPlayFullScreenWithTheirLayers() throws Exception
    {
        tapRow(29003, 0);
        assertEquals("4974", tapButton(29044, 0));
        assertEquals(2, list(29031).getAdapter().getCount());
        assertEquals("5015", tapRow(29031, 1));
        // Opening the clip puts the screen in landscape.
        assertTrue(top().isLandscapeMode());
        View video = block(29070);
        // The VideoView is never prepared here, so its prepared listener is called by hand before
        // the overlay buttons are tapped.
        shadowOf(AppRunner.find(video, VideoView.class)).getOnPreparedListener().onPrepared(null);
        video.findViewById(R.id.leftimage).performClick();
        assertTrue(texts(top().findViewById(4993)).contains("Now playing: Morning Talk: best of the week"));
        // Back closes layer 4993 and the screen stays on view 5015.
        assertEquals("5015", backKey());
        assertTrue(!shown(top().findViewById(4993)));
        video.findViewById(R.id.rightimage).performClick();
        assertTrue(shown(top().findViewById(4982)));
        // Picking row 0 of 29000 closes layer 4982 and stores the chosen clip's title as
        // videoTitle.
        tapRow(29000, 0);
        assertTrue(!shown(top().findViewById(4982)));
        assertEquals("Morning Talk: guest interview", DictMgr.getInstance().getDictValueForKey("videoTitle"));
        video.findViewById(R.id.rightimage).performClick();
        tapRow(29073, 0);
        assertTrue(!shown(top().findViewById(4982)));
        assertTrue(texts(top().findViewById(4981)).contains("Morning Talk audience"));
        // The first back only leaves 5015 in front, and the second back returns to 4974. The
        // orientation is then recorded as Portrait.
        assertEquals("5015", backKey());
        assertEquals("4974", backKey());
        assertEquals("Portrait", DictMgr.getInstance().getDictValueForKey("orientation"));
        assertEquals("5547", tapButton(32215, 0));
        // Completion is fired by hand, and the app then goes back from 5547 to 4974 on its own.
        // follow is called directly to pick that up.
        shadowOf(AppRunner.find(block(32220), VideoView.class)).getOnCompletionListener().onCompletion(null);
        assertEquals("4974", follow());
        assertEquals("4967", tapText(block(29053), "Back"));
    }

    @Test
    public void photosComeFromTheShowsFeedsAndTurnWithTheDevice() throws Exception
    {
        tapRow(29003, 0);
        assertEquals("4969", tapButton(29045, 0));
        // The feed rows load from the HTTP server in the background, so the test waits until block
        // 29184 holds two rows.
        waitFor(() -> AppRunner.find(block(29184), AdapterView.class).getCount() == 2);
        assertEquals(2, AppRunner.find(block(29193), AdapterView.class).getCount());
        assertTrue(texts(block(29161)).contains("On set"));
        tapRow(29184, 1);
        assertTrue(texts(block(29161)).contains("The audience"));
        tapRow(29193, 1);
        // Picking the second feed waits until its three captions have replaced the ones shown
        // before.
        waitFor(() -> texts(block(29161)).contains("The studio|The hosts|The band"));
        assertEquals("4967", tapText(block(29270), "Back"));

        assertEquals("4974", tapButton(29044, 0));
        assertEquals(2, list(29012).getAdapter().getCount());
        assertEquals("4972", tapRow(29012, 0));
        waitFor(() -> list(29001).getAdapter().getCount() == 2);
        assertTrue(texts(list(29001)).startsWith("Front row"));
        // Turning to 270 degrees switches the screen to view 4984, and turning back to 0 returns
        // to view 4972. The list reloads each time, so the test waits for it again.
        assertEquals("4984", turn(270));
        waitFor(() -> list(29001).getAdapter().getCount() == 2);
        assertEquals("4972", turn(0));
        assertEquals("4965", tapRow(29001, 1));
        // The tap goes back to the home view and leaves an alert that carries the photo's URL.
        assertEquals("URL=http://localhost:8000/img/set.png", alert());
    }

    @Test
    public void liveChatSignInChoicesAndCommentLayers() throws Exception
    {
        liveChat();

        // A script: link is taken by the app instead of being loaded, and it opens a sheet dialog
        // whose options are found by their text.
        link(29504, "script:facebook");
        Dialog sheet = ShadowDialog.getLatestDialog();
        tapText(sheet.getWindow().getDecorView(), "Log in");
        // The login fails here; the app reports it in an alert and leaves layer 4994 hidden.
        assertEquals("Facebook login unsuccessful.", alert());
        assertTrue(!shown(top().findViewById(4994)));

        link(29504, "script:facebook");
        assertEquals("4980", tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Guest"));
        TextView name = AppRunner.find(block(29094), android.widget.EditText.class);
        name.setText("Ann");
        // IME_ACTION_DONE submits the name as the keyboard's done key would, and follow then finds
        // view 4990.
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("4990", follow());
        assertTrue(texts(block(29502)).contains("Chatting as Ann"));
        tapButton(29236, 0);
        assertTrue(shown(top().findViewById(4988)));
        tapText(block(29103), "Close");
        assertTrue(!shown(top().findViewById(4988)));
        assertEquals("4995", tapText(block(29183), "Chats"));
        tapButton(29112, 0);
        assertTrue(shown(top().findViewById(4988)));
    }

    @Test
    public void guestAndBroadcasterCommentsShowInTheGuestChat() throws Exception
    {
        // The chat server is started with port 0, and its base URL is passed to the app through
        // two system properties, which are restored in finally.
        ChatServer chat = new ChatServer(new SignIn(new File(SignIn.DEFAULT_DIR))).start(0);
        String savedChat = System.setProperty("oxygenlive.chat.url", chat.getBaseUrl());
        String savedBroadcaster = System.setProperty("oxygenlive.broadcaster.url", chat.getBaseUrl());
        try {
            liveChat();
            AppRunner.find(block(29515), EditText.class).setText("viewer@broadcaster.example");
            EditText password = (EditText) block(29515).findViewById(R.id.EditText02);
            password.setText("open-sesame");
            ChatBlocksTest.pressEnter(password);
            // Sign-in has finished once the password field is enabled again and nbcToken is set in
            // the dictionary.
            ChatBlocksTest.waitFor(() -> password.isEnabled() && DictMgr.getInstance().getDictValueForKey("nbcToken") != null);

            assertEquals("4980", link(29504, "script:guest"));
            TextView name = AppRunner.find(block(29094), EditText.class);
            name.setText("Ann");
            name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            assertEquals("4990", follow());
            tapButton(29236, 0);
            EditText comment = AppRunner.find(top().findViewById(4988), EditText.class);
            comment.setText("Hi all");
            ChatBlocksTest.pressEnter(comment);
            assertTrue(!shown(top().findViewById(4988)));
            // The guest's comment must reach row 0 of 29516, read back once the server has
            // answered.
            assertEquals("Ann: Hi all", ChatBlocksTest.waitForRow(block(29516), 0));

            EditText nbc = AppRunner.find(block(29517), EditText.class);
            nbc.setText("Signed in");
            ChatBlocksTest.pressEnter(nbc);
            // The signed-in viewer's comment appears as row 1 under that viewer's name.
            assertEquals("Test Viewer: Signed in", ChatBlocksTest.waitForRow(block(29516), 1));
        } finally {
            screens.peek().pause();
            System.setProperty("oxygenlive.chat.url", savedChat);
            System.setProperty("oxygenlive.broadcaster.url", savedBroadcaster);
            chat.stop();
        }
    }

    @Test
    public void searchOpensTheFacebookChatAndItsLayers() throws Exception
    {
        liveChat();
        link(29504, "script:twitter");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // This link opens a sheet asking before a login; Cancel must close it and leave the chat
        // in front.
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("Log in to chat with Twitter?"));
        tapText(sheet.getWindow().getDecorView(), "Cancel");
        assertTrue(!sheet.isShowing());
        TextView search = AppRunner.find(block(29067), android.widget.EditText.class);
        search.setText("hosts");
        // IME_ACTION_SEARCH submits the search field, and follow then finds view 4970.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("4970", follow());
        View sizer = ((ViewGroup) block(29502)).getChildAt(1);
        // A down and an up touch on the sizer, the second child of 29502, switch its help off in
        // the dictionary.
        sizer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        sizer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("no", DictMgr.getInstance().getDictValueForKey("showVerticalSizerHelp"));
        tapButton(29235, 0);
        assertTrue(shown(top().findViewById(4986)));
        tapText(block(29098), "Close");
        assertTrue(!shown(top().findViewById(4986)));
        // Layers 4986 and 4987 each open from a button and close from their Close text. View 4999
        // is reached through Chats.
        assertEquals("4999", tapText(block(29143), "Chats"));
        tapButton(29109, 0);
        assertTrue(shown(top().findViewById(4987)));
        tapText(block(29099), "Close");
        tapButton(29097, 0);
        assertTrue(shown(top().findViewById(4986)));
        tapText(block(29098), "Close");
        // Button 29271 opens the past list 4971, and Back returns to 4999.
        assertEquals("4971", tapButton(29271, 0));
        assertEquals(2, list(29056).getAdapter().getCount());
        assertEquals("4999", tapText(block(29055), "Back"));
        assertEquals("4968", tapButton(29274, 0));
    }

    @Test
    public void watchingWithoutSigningInOpensTheLiveVideo() throws Exception
    {
        liveChat();
        // The nologin link opens view 4983 without any sign-in, and its button then opens 4975 in
        // landscape.
        assertEquals("4983", link(29504, "script:nologin"));
        assertEquals("4975", tapButton(29238, 0));
        assertTrue(top().isLandscapeMode());
        // block fails the test unless 29505 is on the view; the returned view itself is not used.
        block(29505);
        assertEquals("Velbedex Video", DictMgr.getInstance().getDictValueForKey("contentType"));
    }
}
