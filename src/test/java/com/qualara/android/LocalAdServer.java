package com.qualara.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veldato.oxygen.oxygenlive.AppRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The ad server of the tests, on a free 127.0.0.1 port: answers each path with what the test set
 * for it (else 404) and keeps each request as "METHOD /path?query". The ad libraries reach it
 * through their own setting, rhythm_ad_prefs / RHYTHM_DISPLAY_AD_BASE_URL.
 */
public class LocalAdServer extends ExternalResource {

	private HttpServer server;
	private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	@Override
	protected void before() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("rhythm_ad_prefs", Context.MODE_PRIVATE).edit()
				.putString("RHYTHM_DISPLAY_AD_BASE_URL", url("")).commit();
	}

	/** Also clears the interruption that a pre-roll left during its ad marks the process with: the next test's app starts afresh. */
	@Override
	protected void after() {
		server.stop(0);
		try {
			java.lang.reflect.Field interrupted = com.qualara.android.videoad.AdManager.class.getDeclaredField("adInterrupted");
			interrupted.setAccessible(true);
			interrupted.setBoolean(null, false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Answers the path with the status and body; headers come as name, value pairs. */
	public void answer(String path, int status, byte[] body, String... headers) {
		answers.put(path, new Object[] { status, body, headers });
	}

	public void answer(String path, String contentType, String body) {
		answer(path, 200, body.getBytes(), "Content-Type", contentType);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		Object[] answer = answers.get(exchange.getRequestURI().getPath());
		byte[] body = answer == null ? new byte[0] : (byte[]) answer[1];
		if (answer != null) {
			String[] headers = (String[]) answer[2];
			for (int i = 0; i < headers.length; i += 2) {
				exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
			}
		}
		int status = answer == null ? 404 : (Integer) answer[0];
		exchange.sendResponseHeaders(status, status == 204 || body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The first request starting with the prefix, once it has come. */
	public String awaitRequest(String prefix) throws InterruptedException {
		String[] found = new String[1];
		await(() -> {
			for (String request : requests) {
				if (request.startsWith(prefix)) {
					found[0] = request;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Gives the ad player's SurfaceView its surface, as the window would once it is shown. */
	public static void createSurface(Activity player) {
		SurfaceView view = AppRunner.find(player.getWindow().getDecorView(), SurfaceView.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** Runs the main looper while the libraries' worker threads talk to the server. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
