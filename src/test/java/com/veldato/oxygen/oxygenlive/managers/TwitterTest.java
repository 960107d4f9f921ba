/*
 * Drives the Twitter flows of an opened view against local HTTP servers named by the
 * oxygenlive.twitter.url system property: either a TwitterStandIn from the stubs or an HttpServer
 * built inside the test. Access credentials are written into TwitterMgr's private static fields by
 * reflection. restore() puts back the property and clears the credentials after each test. logIn,
 * page and redirect walk a login through the Twitter button, its sheet and the authorize dialog's
 * WebView. alerts() collects the messages of alert dialogs shown from index seen onward, so a test
 * can start counting afresh between two logins.
 */
package com.veldato.oxygen.oxygenlive.managers;

import static com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest.findText;
import static com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest.pressEnter;
import static com.veldato.oxygen.oxygenlive.controllers.blocks.ChatBlocksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.twitter.TwitterStandIn;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.twitter.TwitterAuthorizationDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Twitter steps against a service that refuses (stubs' TwitterStandIn), and the authorize page's
 * answer handed back to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /** View 4979: the title bar's Twitter button (customTwitter's sheet, whose "Log in" runs twitter_login) and chatComment 29102. */
    private static final String APP_XML = "<app id='523' xv='1'><nav/>"
            + "<block id='29035' type='titleBar' titleText='Chat' rightButtonStyle='normal' rightButtonText='Twitter'><event name='tapRight' method='customTwitter'/></block>"
            + "<block id='29093' type='dialog' title='Twitter' prompt='Share with followers?'>"
            + "<setting caption='Log in'><event name='tap' method='blockDialog29093Tap0'/></setting>"
            + "<setting caption='Guest'><event name='tap' method='blockDialog29093Tap1'/></setting></block>"
            + "<block id='29102' type='chatComment' eventCode='ev7' username='Ann' commentKey='twitterChatComment'>"
            + "<event name='done' method='blockChatComment29102Done'/></block>"
            + "<view id='4994'><segment anchor='top'/><segment anchor='middle'/><segment anchor='bottom'/></view>"
            + "<view id='4979'><event name='twitterLoginFailure' method='view4979TwitterLoginFailure'/>"
            + "<segment anchor='top'><block id='29035'/></segment><segment anchor='middle'><block id='29102'/></segment>"
            + "<segment anchor='bottom'/></view></app>";

    /**
     * Read when JUnit creates the instance for a test, before that test changes the property, so
     * restore() can put the old value back.
     */
    private final String saved = System.getProperty("oxygenlive.twitter.url");
    /**
     * Index into ShadowDialog's list of shown dialogs; alerts() looks only at dialogs from here
     * on. It starts at 0 because each test gets a new instance.
     */
    private int seen;

    @After
    public void restore() throws Exception {
        // Runs after every test, including failed ones, so neither the property nor the static
        // tokens carry over to the next test.
        System.setProperty("oxygenlive.twitter.url", saved);
        setAccess(null, null);
    }

    @Test
    public void refusedLoginShowsTheFailureAlerts() throws Exception {
        // Port 0 picks a free port; the base URL is read back from the server.
        TwitterStandIn twitter = new TwitterStandIn().start(0);
        System.setProperty("oxygenlive.twitter.url", twitter.getBaseUrl());
        try {
            logIn(AppRunner.openView(APP_XML, "4979"));
            // Two alerts are awaited: the account error, then the message from the view's
            // twitterLoginFailure steps.
            waitFor(() -> alerts().size() == 2);
            assertEquals(List.of("Your Twitter account could not be accessed.", "Twitter login unsuccessful."), alerts());
            // The first recorded request must be the OAuth request-token POST, which shows the
            // login reached the server.
            assertTrue(twitter.getRequests().get(0).startsWith("POST /oauth/request_token"));
        } finally {
            twitter.stop();
        }
    }

    @Test
    public void signedInUsersChatCommentIsTweetedSilently() throws Exception {
        TwitterStandIn twitter = new TwitterStandIn().start(0);
        System.setProperty("oxygenlive.twitter.url", twitter.getBaseUrl());
        // Both the access token and the secret are set, so the user counts as signed in and no
        // login is asked for.
        setAccess("access-token", "access-secret");
        try {
            AppViewControllerActivity activity = AppRunner.openView(APP_XML, "4979");
            EditText box = (EditText) activity.findViewById(R.id.chatCommentEditText);
            box.setText("Go team");
            // Pressing enter completes the chatComment block, whose text is then tweeted without
            // any dialog.
            pressEnter(box);
            waitFor(() -> !twitter.getRequests().isEmpty());
            // The recorded line holds the method, the path and the form body, in which the space
            // in "Go team" is encoded as +.
            assertTrue(twitter.getRequests().get(0), twitter.getRequests().get(0).startsWith("POST /1/statuses/update.xml status=Go+team"));
            // The refusal of a silent post shows nothing.
            assertEquals(List.of(), alerts());
        } finally {
            twitter.stop();
        }
    }

    @Test
    public void authorizePageHandsOverTheVerifierOrTheDenial() throws Exception {
        // The server thread fills this list while the test reads it, so it must be thread-safe.
        List<String> accessRequests = new CopyOnWriteArrayList<String>();
        HttpServer oauth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oauth.createContext("/oauth/", exchange -> {
            // Every /oauth/ path except access_token gets the confirmed request token rt with
            // secret rs. The access_token call records its Authorization header and is refused
            // with 401, so in this test the verifier exchange always fails.
            byte[] body = "oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true".getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().endsWith("access_token")) {
                accessRequests.add(exchange.getRequestHeaders().getFirst("Authorization"));
                body = "refused".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(401, body.length);
            } else {
                exchange.sendResponseHeaders(200, body.length);
            }
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        oauth.start();
        System.setProperty("oxygenlive.twitter.url", "http://127.0.0.1:" + oauth.getAddress().getPort());
        try {
            AppViewControllerActivity activity = AppRunner.openView(APP_XML, "4979");
            logIn(activity);
            // Stands for the authorize page sending the browser to the callback with request token
            // rt and verifier v42.
            redirect(page(), "?oauth_token=rt&oauth_verifier=v42");
            waitFor(() -> alerts().size() == 2);
            assertEquals(List.of("Your Twitter account could not be accessed.", "Twitter login unsuccessful."), alerts());
            // Even though it was refused, the access-token request must have carried the verifier
            // from the redirect in its OAuth header.
            assertTrue(accessRequests.get(0), accessRequests.get(0).contains("oauth_verifier=\"v42\""));

            // From here on the first login's alerts are skipped, so the second login's alerts are
            // counted on their own.
            seen = ShadowDialog.getShownDialogs().size();
            logIn(activity);
            TwitterAuthorizationDialog page = page();
            // A denied parameter in place of a verifier ends the login without any request for an
            // access token.
            redirect(page, "?denied=rt");
            waitFor(() -> alerts().size() == 1);
            assertFalse(page.isShowing());
            // A denial is no error: only the view's own failure steps run.
            assertEquals(List.of("Twitter login unsuccessful."), alerts());
            // Still only one access request: the denial added none.
            assertEquals(1, accessRequests.size());
        } finally {
            oauth.stop(0);
        }
    }

    @Test
    public void postAfterACancelledOneReportsItsResult() throws Exception {
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any status update is accepted with a 200 and a status XML body.
        api.createContext("/1/statuses/update.xml", exchange -> {
            byte[] body = "<status><created_at>Mon Jan 05 10:00:00 +0000 2026</created_at></status>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        System.setProperty("oxygenlive.twitter.url", "http://127.0.0.1:" + api.getAddress().getPort());
        // Signed in before; the cancelled post cleared the request token and kept the access token.
        setAccess("access-token", "access-secret");
        // A public static picture URL is set for this test only and cleared in the finally block.
        TwitterMgr.mPictureUrl = "http://127.0.0.1/me.png";
        try {
            // With the access token set, post shows the post dialog directly, and its twitter_post
            // button sends the update.
            new TwitterMgr(AppRunner.openView(APP_XML, "4979")).post("Go team", "chat", false, null);
            ShadowDialog.getLatestDialog().findViewById(R.id.twitter_post).performClick();
            // The newest dialog after the tap is the busy indicator, kept so the test can wait for
            // it to close.
            Dialog busy = ShadowDialog.getLatestDialog();
            waitFor(() -> !busy.isShowing());
            // No authorize page and no failure alert follow the accepted post.
            assertSame(busy, ShadowDialog.getLatestDialog());
        } finally {
            TwitterMgr.mPictureUrl = null;
            api.stop(0);
        }
    }

    /** Taps the Twitter button, then "Log in". */
    private static void logIn(AppViewControllerActivity activity) {
        // findText locates the view showing the given text. The first click opens the button's
        // dialog sheet, and the second runs the sheet's "Log in" setting.
        findText(activity.getWindow().getDecorView(), "Twitter").performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log in").performClick();
    }

    /** The authorize page, once the login shows it. */
    private static TwitterAuthorizationDialog page() throws InterruptedException {
        // The authorize dialog appears only after the request-token reply, so this polls until it
        // is the newest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwitterAuthorizationDialog);
        return (TwitterAuthorizationDialog) ShadowDialog.getLatestDialog();
    }

    /** The authorize page's redirect to the app's callback address, as its WebView reports it. */
    private static void redirect(TwitterAuthorizationDialog page, String query) {
        // The WebView is the first child of the dialog's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The callback URL plus the query is handed straight to the WebViewClient, as a real
        // redirect would report it, without loading any page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TwitterMgr.CALLBACK_URL + query);
    }

    /** The messages of the alerts shown since the last look. */
    private List<String> alerts() {
        List<String> messages = new ArrayList<String>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Only AlertDialogs from index seen onward count; other dialogs, such as the authorize
        // page, are passed over.
        for (Dialog d : shown.subList(seen, shown.size()))
            if (d instanceof AlertDialog)
                messages.add(shadowOf((AlertDialog) d).getMessage().toString());
        return messages;
    }

    private static void setAccess(String token, String secret) throws Exception {
        // Each pair is a private static field name on TwitterMgr and its value, set by reflection;
        // nulls sign the user out.
        for (String[] f : new String[][] { { "mOauthAccessToken", token }, { "mOauthAccessSecret", secret } }) {
            Field field = TwitterMgr.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
    }
}
