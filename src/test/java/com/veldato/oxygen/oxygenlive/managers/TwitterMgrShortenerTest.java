/*
 * A local HttpServer answers shortening requests at /v3/shorten, and BitlyURLShortener is pointed
 * at it before each test. Each reply body is whatever the test has put in reply, and each
 * requested longUrl is recorded. With an access token set by reflection, post() calls
 * TwitterMgr.post with the "bitly" shortener and pumps the main looper until the post dialog
 * shows, and the tests then read the status text in it. tearDown stops the server and clears the
 * token, so other tests start signed out.
 */
package com.veldato.oxygen.oxygenlive.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.twitter.TwitterPostDialog;
import com.veldato.oxygen.oxygenlive.urlshorteners.BitlyURLShortener;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A Twitter post with a link goes through the bit.ly shortener, served here by a local stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterMgrShortenerTest {
	/**
	 * The link inside the text is what gets sent for shortening, and the words on either side must
	 * survive the swap.
	 */
	private static final String STATUS = "Join here: http://tvnetwork.example/iphoneapp now";

	private HttpServer server;
	/**
	 * The server handler runs on the server's threads while the test reads on its own, hence the
	 * copy-on-write list and the volatile reply.
	 */
	private final List<String> longUrls = new CopyOnWriteArrayList<>();
	private volatile String reply;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v3/shorten", exchange -> {
			// The raw query is appended to a placeholder URL so Uri can decode longUrl; an encoded
			// http%3A%2F%2F... value becomes the plain link.
			longUrls.add(Uri.parse("http://x/?" + exchange.getRequestURI().getRawQuery()).getQueryParameter("longUrl"));
			// reply must be assigned before post() causes a request.
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		BitlyURLShortener.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/v3/shorten");
		// A signed-in user: the post goes straight to shortening and the post view.
		setAccessToken("token");
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		setAccessToken(null);
	}

	@Test
	public void postViewShowsTheShortenedLink() {
		reply = "{\"status_code\":200,\"status_txt\":\"OK\",\"data\":{\"url\":\"http://bit.ly/oxy\"}}";
		TwitterPostDialog postView = post();

		assertEquals("Join here: http://bit.ly/oxy now", statusText(postView));
		assertEquals(List.of("http://tvnetwork.example/iphoneapp"), longUrls);

		postView.findViewById(R.id.twitter_cancel).performClick();
		assertFalse(postView.isShowing());
	}

	@Test
	public void refusedShorteningKeepsTheLongLink() {
		// A 500 status_code with an empty data array must leave the status text exactly as given.
		reply = "{\"status_code\":500,\"status_txt\":\"INVALID_LOGIN\",\"data\":[]}";
		assertEquals(STATUS, statusText(post()));
	}

	private TwitterPostDialog post() {
		AppViewControllerActivity activity = Robolectric.buildActivity(AppViewControllerActivity.class).get();
		new TwitterMgr(activity).post(STATUS, "chat", false, "bitly");
		// Polls for up to ten seconds. Each pass runs pending main-looper tasks and then checks
		// whether the newest dialog is a showing TwitterPostDialog. It sleeps 20 ms between passes
		// to give the shortening request time to finish.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof TwitterPostDialog && dialog.isShowing()) {
				return (TwitterPostDialog) dialog;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends polling early and falls through to the failure.
				break;
			}
		}
		fail("post view not shown");
		// fail throws, so this return is never reached; it is there only to satisfy the compiler.
		return null;
	}

	private static String statusText(Dialog postView) {
		return ((EditText) postView.findViewById(R.id.twitter_edittext)).getText().toString();
	}

	private static void setAccessToken(String token) throws Exception {
		// mOauthAccessToken is a private static field, so it is set by reflection with a null
		// target; a null value signs the user out.
		Field field = TwitterMgr.class.getDeclaredField("mOauthAccessToken");
		field.setAccessible(true);
		field.set(null, token);
	}
}
