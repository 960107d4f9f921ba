/*
 * Drives two blocks in one view against a local chat server built on a SignIn read from its
 * default directory. The first is a login form that stores a token under the dictionary key
 * nbcToken. The second is a comment box whose userId reads that key through [[dict:nbcToken]]. The
 * chat and broadcaster URL properties both point at this one server for the run and are put back
 * afterwards. The test first sends a wrong password and checks the refusal, then signs in and
 * posts a comment that must become the first chat row.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest.CHAT_VIEW;
import static com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest.pressEnter;
import static com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest.waitFor;
import static com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;

import example.broadcaster.SignIn;
import example.chat.ChatServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The broadcaster's login block against the sign-in stand-in (account in
 * stubs/example/broadcaster/account.txt), then its comment block posting with the token it stored;
 * the comment shows in the chatDisplay of the asset's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class NBCBlocksTest {

    /**
     * Started on port 0 before each test, so a free port is picked; its base URL is what the app
     * reads through the two system properties.
     */
    private ChatServer chat;
    /**
     * The values the two properties held before the test, written back in stopServers so later
     * tests see them again.
     */
    private String savedChat, savedBroadcaster;
    /**
     * Kept so stopServers can pause the screen the test opened before the server is stopped.
     */
    private Activity activity;

    @Before
    public void startServers() throws Exception {
        chat = new ChatServer(new SignIn(new File(SignIn.DEFAULT_DIR))).start(0);
        savedChat = System.setProperty("oxygenlive.chat.url", chat.getBaseUrl());
        savedBroadcaster = System.setProperty("oxygenlive.broadcaster.url", chat.getBaseUrl());
    }

    @After
    public void stopServers() {
        // The screen is paused first, then the URLs are restored, and only then does the server
        // stop.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        System.setProperty("oxygenlive.chat.url", savedChat);
        System.setProperty("oxygenlive.broadcaster.url", savedBroadcaster);
        chat.stop();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheAccountSignsInAndComments() throws Exception {
        // CHAT_VIEW is filled with asset 77, type video and references to both blocks, matching
        // the comment block's assetId and commentType; the app is opened at view 4980.
        activity = AppRunner.openView("<app id='523' xv='1'><nav/>"
                + "<block id='29040' type='nbcLogin' tokenKey='nbcToken'/>"
                + "<block id='29041' type='nbcChatComment' commentType='video' assetId='77' showId='12' userId='[[dict:nbcToken]]'/>"
                + String.format(CHAT_VIEW, "77", "video", "<block id='29040'/><block id='29041'/>") + "</app>", "4980");
        View root = activity.getWindow().getDecorView();
        // EditText01 and EditText02 are the login form's email and password fields.
        EditText email = (EditText) root.findViewById(R.id.EditText01);
        EditText password = (EditText) root.findViewById(R.id.EditText02);
        email.setText("viewer@broadcaster.example");
        password.setText("guess");
        pressEnter(password);

        // The wrong password must produce an alert with the refusal text and leave nbcToken unset.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The email or password you entered is incorrect.", shadowOf(alert).getMessage().toString());
        assertEquals(null, DictMgr.getInstance().getDictValueForKey("nbcToken"));

        // The alert is dismissed before the retry, and the same object is compared at the end.
        alert.dismiss();
        password.setText("open-sesame");
        pressEnter(password);
        // The test waits for both the re-enabled password field and a stored token before it
        // posts.
        waitFor(() -> password.isEnabled() && DictMgr.getInstance().getDictValueForKey("nbcToken") != null);

        EditText comment = (EditText) root.findViewById(R.id.chatCommentEditText);
        comment.setText("Hello from the couch");
        pressEnter(comment);
        // Row 0 joins the account's display name, a colon and the comment text, which shows the
        // post went through with the stored token.
        assertEquals("Test Viewer: Hello from the couch", waitForRow(root, 0));
        // The latest alert is still the dismissed one, so neither the sign-in nor the post raised
        // a new alert.
        assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
    }
}
