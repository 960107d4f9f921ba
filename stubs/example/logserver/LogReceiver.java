/*
 * Replacement of the log server that LogMgr.uploadLogFile posts to (stats.logserver.example,
 * POST /uploads/android?file=<name> with the form fields udid, app, file and data), which cannot be
 * had here. A small HTTP server on 127.0.0.1 that keeps each upload and writes its data to
 * <dir>/<app>-<udid>-<file>.
 * Start it from a test with new LogReceiver(dir).start(0) and point the app at getBaseUrl(); for a
 * run: java -cp target/classes example.logserver.LogReceiver [port [dir]] with
 * -Doxygenlive.log.url=http://127.0.0.1:<port>.
 */
package example.logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import example.chat.ChatServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LogReceiver {

	private final File dir;
	private final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private HttpServer server;

	public LogReceiver(File dir) {
		this.dir = dir;
	}

	public LogReceiver start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/uploads/android", this::upload);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The form fields of each upload so far. */
	public List<Map<String, String>> getUploads() {
		return new ArrayList<Map<String, String>>(uploads);
	}

	private void upload(HttpExchange ex) throws IOException {
		Map<String, String> form = ChatServer.form(ex);
		if (!"POST".equals(ex.getRequestMethod()) || !form.containsKey("data")) {
			ChatServer.send(ex, 400, "<error>no data</error>");
			return;
		}
		String name = (form.get("app") + "-" + form.get("udid") + "-" + form.get("file")).replaceAll("[^A-Za-z0-9._-]", "_");
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), form.get("data").getBytes(StandardCharsets.UTF_8));
		uploads.add(form);
		ChatServer.send(ex, 200, "<ok/>");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8937;
		File dir = new File(args.length > 1 ? args[1] : "target/uploads");
		System.out.println("log receiver at " + new LogReceiver(dir).start(port).getBaseUrl() + ", storing in " + dir);
	}
}
