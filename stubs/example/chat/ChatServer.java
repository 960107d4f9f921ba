/*
 * Replacement of the chat server behind the chatDisplay and chatComment blocks (chat.vendor.example)
 * and of the broadcaster's comment API behind the nbcChatComment block
 * (www.broadcaster.example/app/api/sn/comment/), which cannot be had here. A small HTTP server on
 * 127.0.0.1 that keeps the posted comments in memory:
 *   POST /comments/create/<app>/<eventCode>/guest.xml (form: comment, author_name, avatar);
 *   GET /comments/show/<app>/<eventCode>/<type>.xml?max=N[&after=ID]: the newest comments after ID,
 *     at most N, oldest first, as <event_stream now=".."><comment id=".." timestamp="..">...;
 *   POST /app/api/sn/comment/ (method=addComment): a comment by the person whose sign-in token the
 *     tagXml names, kept in the chat of contentSSUniqueKey "<TYPE>-<id>" (event <id>, type <type>);
 *   POST /app/api/sn/account/: the broadcaster's sign-in, a plain stand-in (example.broadcaster.SignIn).
 * Start it from a test with new ChatServer(new SignIn(dir)).start(0) and point the app at getBaseUrl();
 * for a run: java -cp target/classes example.chat.ChatServer [port [dir of account.txt]] with
 * -Doxygenlive.chat.url=http://127.0.0.1:<port> -Doxygenlive.broadcaster.url=http://127.0.0.1:<port>.
 */
package example.chat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import example.broadcaster.SignIn;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatServer {

	private static final Pattern PERSON = Pattern.compile("<personUUID>(.*?)</personUUID>");

	/** One kept comment; app is null for the broadcaster's, which any app's chat shows. */
	static class Comment {
		int id;
		long timestamp;
		String app, event, type, author, avatar, text;
	}

	private final SignIn signIn;
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public ChatServer(SignIn signIn) {
		this.signIn = signIn;
	}

	public ChatServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/comments/", this::chat);
		server.createContext("/app/api/sn/comment/", this::broadcasterComment);
		server.createContext("/app/api/sn/account/", signIn::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Each request so far, as "METHOD path". */
	public List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private void chat(HttpExchange ex) throws IOException {
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
		String[] p = ex.getRequestURI().getPath().split("/");
		if (p.length != 6 || !p[5].endsWith(".xml")) {
			send(ex, 404, "");
			return;
		}
		String type = p[5].substring(0, p[5].length() - 4);
		if ("create".equals(p[2]) && "POST".equals(ex.getRequestMethod())) {
			Map<String, String> form = form(ex);
			String text = form.getOrDefault("comment", "");
			if (text.isEmpty()) {
				send(ex, 400, "<error>comment is empty</error>");
				return;
			}
			Comment c = add(p[3], p[4], type, form.getOrDefault("author_name", ""), form.getOrDefault("avatar", ""), text);
			send(ex, 201, "<comment id=\"" + c.id + "\"/>");
		} else if ("show".equals(p[2])) {
			Map<String, String> query = parse(ex.getRequestURI().getRawQuery(), "UTF-8");
			send(ex, 200, show(p[3], p[4], type, number(query.get("max"), 100), number(query.get("after"), 0)));
		} else {
			send(ex, 404, "");
		}
	}

	private synchronized Comment add(String app, String event, String type, String author, String avatar, String text) {
		Comment c = new Comment();
		c.id = comments.size() + 1;
		c.timestamp = System.currentTimeMillis() / 1000;
		c.app = app;
		c.event = event;
		c.type = type;
		c.author = author;
		c.avatar = avatar;
		c.text = text;
		comments.add(c);
		return c;
	}

	private synchronized String show(String app, String event, String type, int max, int after) {
		List<Comment> found = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.id > after && (c.app == null || c.app.equals(app)) && c.event.equals(event) && c.type.equals(type)) {
				found.add(c);
			}
		}
		StringBuilder xml = new StringBuilder("<event_stream now=\"" + System.currentTimeMillis() / 1000 + "\">");
		for (Comment c : found.subList(Math.max(0, found.size() - max), found.size())) {
			xml.append("<comment id=\"").append(c.id).append("\" timestamp=\"").append(c.timestamp).append("\">")
					.append("<author_name>").append(escape(c.author)).append("</author_name>")
					.append("<avatar>").append(escape(c.avatar)).append("</avatar>")
					.append("<comment>").append(escape(c.text)).append("</comment></comment>");
		}
		return xml.append("</event_stream>").toString();
	}

	private void broadcasterComment(HttpExchange ex) throws IOException {
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
		Map<String, String> form = form(ex);
		String key = form.getOrDefault("contentSSUniqueKey", "");
		String text = form.getOrDefault("commentText", "");
		Matcher person = PERSON.matcher(form.getOrDefault("tagXml", ""));
		String author = person.find() ? signIn.getName(person.group(1)) : null;
		String msg = null;
		if (!"addComment".equals(form.get("method")) || key.indexOf('-') < 1) {
			msg = "Unknown request.";
		} else if (author == null) {
			msg = "Please sign in to comment.";
		} else if (text.isEmpty()) {
			msg = "Please enter a comment.";
		} else {
			int dash = key.indexOf('-');
			add(null, key.substring(dash + 1), key.substring(0, dash).toLowerCase(), author, "", text);
		}
		send(ex, 200, "<Nbcu_Api_Sn_Comment_AddComment><addComment><status>" + (msg == null ? 1 : 0)
				+ "</status><msg>" + escape(msg == null ? "" : msg) + "</msg></addComment></Nbcu_Api_Sn_Comment_AddComment>");
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The url-encoded form in the request body, decoded in the charset its Content-Type names. */
	public static Map<String, String> form(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("charset=");
		String charset = at < 0 ? "ISO-8859-1" : type.substring(at + 8).trim();
		return parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset);
	}

	private static Map<String, String> parse(String encoded, String charset) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return m;
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void send(HttpExchange ex, int status, String xml) throws IOException {
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8936;
		SignIn signIn = new SignIn(new File(args.length > 1 ? args[1] : SignIn.DEFAULT_DIR));
		System.out.println("chat server at " + new ChatServer(signIn).start(port).getBaseUrl());
	}
}
