/*
 * Runs a local ChatServer on a free port and points the app at it through the oxygenlive.chat.url
 * system property. It then opens a view whose chatComment and chatDisplay blocks share one event
 * code and checks what is posted, stored and listed. The second test feeds event streams straight
 * to the display controller and checks how old each comment is shown to be. The public helpers
 * press keys, poll with a deadline and read rows or texts, and other block tests can use them too.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.util.ChatComment;

import example.broadcaster.SignIn;
import example.chat.ChatServer;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A comment typed in a chatComment block reaches the chat server (a local replacement) and shows in
 * the chatDisplay block of the same event on its next refresh; its done steps run facebook_post.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBlocksTest {

    /** A view with the given blocks over a chatDisplay block 29030 of the given event and chat type. */
    static final String CHAT_VIEW = "<block id='29030' type='chatDisplay' eventCode='%s' chatType='%s' maximumComments='20'/>"
            + "<view id='4980'><segment anchor='top'/><segment anchor='middle'>%s<block id='29030'/></segment>"
            + "<segment anchor='bottom'/></view>";

    private ChatServer chat;
    private String saved;
    private Activity activity;

    @Before
    public void startChatServer() throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl then carries that port to the app.
        chat = new ChatServer(new SignIn(new File(SignIn.DEFAULT_DIR))).start(0);
        // Saves the previous value of the property so teardown can put it back.
        saved = System.setProperty("oxygenlive.chat.url", chat.getBaseUrl());
    }

    @After
    public void stopChatServer() {
        // Pausing stops the chatDisplay's refresh timer.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        // Restores the property and only then stops the server, after the pause above has stopped
        // the refreshes that would call it.
        System.setProperty("oxygenlive.chat.url", saved);
        chat.stop();
    }

    @Test
    public void postedCommentShowsOnTheNextRefreshAndAnEmptyOneSendsNothing() throws Exception {
        activity = AppRunner.openView("<app id='523' xv='1'><nav/>"
                + "<block id='29020' type='chatComment' eventCode='ev7' username='Ann' commentKey='facebookChatComment'>"
                + "<event name='done' method='blockChatComment29020Done'/></block>"
                + String.format(CHAT_VIEW, "ev7", "guest", "<block id='29020'/>") + "</app>", "4980");
        View root = activity.getWindow().getDecorView();
        EditText box = (EditText) root.findViewById(R.id.chatCommentEditText);

        // Enter on an empty box must post nothing; the count of POST requests below checks this.
        pressEnter(box);
        box.setText("Great show!");
        pressEnter(box);

        // The posted path carries app id 523, event code ev7 and chat type guest, all taken from
        // the blocks.
        waitFor(() -> chat.getRequests().contains("POST /comments/create/523/ev7/guest.xml"));
        // The box is cleared after a post, and the text is kept under the block's commentKey.
        assertEquals("", box.getText().toString());
        assertEquals("Great show!", DictMgr.getInstance().getDictValueForKey("facebookChatComment"));
        assertEquals(1, chat.getRequests().stream().filter(r -> r.startsWith("POST")).count());
        // facebook_post is silent and there is no Facebook session: nothing is shown.
        assertNull(ShadowDialog.getLatestDialog());
        // Row 0 appears only after a chatDisplay refresh, which waitForRow waits for.
        assertEquals("Ann: Great show!", waitForRow(root, 0));
    }

    @Test
    public void shownCommentsKeepAgeingWhenARefreshBringsNewOnes() throws Exception {
        activity = AppRunner.openView("<app id='523' xv='1'><nav/>" + String.format(CHAT_VIEW, "ev8", "guest", "") + "</app>", "4980");
        // Calling finishWithData directly skips the server, so the now and timestamp values fully
        // decide each comment's age.
        ChatDisplayController display = (ChatDisplayController) ((AppViewControllerActivity) activity).getControllerForBlock("29030");

        // Posted 300 s before the first refresh; the second refresh comes 600 s after the first.
        display.finishWithData(new StringBuilder("<event_stream now='1000'><comment id='1' timestamp='700'>"
                + "<author_name>Ann</author_name><comment>Hi</comment></comment></event_stream>"));
        display.finishWithData(new StringBuilder("<event_stream now='1600'><comment id='2' timestamp='1590'>"
                + "<author_name>Bob</author_name><comment>Hello</comment></comment></event_stream>"));

        ListView list = (ListView) activity.findViewById(R.id.chatDisplayList);
        // Ann's comment is 1000 - 700 = 300 s old at the first refresh. The second refresh is 600
        // s later, so it must age to 900 s, which is 15 minutes, rather than stay at 300 s. Bob's
        // comment is 1600 - 1590 = 10 s old.
        assertEquals("15 minutes ago", ((ChatComment) list.getAdapter().getItem(0)).getFormattedTime());
        assertEquals("10 seconds ago", ((ChatComment) list.getAdapter().getItem(1)).getFormattedTime());
    }

    public static void pressEnter(View box) {
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Idling the main looper runs whatever the key handlers posted before the caller checks
        // the result.
        ShadowLooper.idleMainLooper();
    }

    /** The author and text of a chatDisplay row, once the list shows it (it refreshes every 5 s). */
    public static String waitForRow(View root, int row) throws InterruptedException {
        ListView list = (ListView) root.findViewById(R.id.chatDisplayList);
        waitFor(() -> list.getAdapter().getCount() > row);
        // Robolectric does not lay out a ListView, so populateItems creates its child views;
        // getChildAt(row) then assumes the rows start at position 0.
        shadowOf(list).populateItems();
        View v = list.getChildAt(row);
        return ((TextView) v.findViewById(R.id.chat_display_row_title)).getText() + ": "
                + ((TextView) v.findViewById(R.id.chat_display_row_comment)).getText();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Uses a 12 s real deadline, checks every 50 ms and idles 50 ms of looper time each round.
        // It throws an AssertionError on a timeout instead of returning.
        for (long end = System.currentTimeMillis() + 12000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The first shown view under v whose text is the given one. */
    public static View findText(View v, String text) {
        // A view that is not visible stops the search for its whole subtree, so text inside a
        // hidden parent is never returned.
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
