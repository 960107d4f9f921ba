/*
 * Stand-in for the velbedex player service (the remote API gateway and media server behind
 * tv.velbedex.library.player), which cannot be had here. A small HTTP server on 127.0.0.1 that
 * answers the library's AMF0 requests on POST /gateway ("getStream", "getList") from the data
 * file channels.txt and serves the media files beside it on GET /media/<name>.
 * Start it from a test with new PlayerServiceStandIn(dir).start(0) and point the library at
 * getBaseUrl() (PlayerService.setBaseUrl); for a run: java ... tv.velbedex.service.PlayerServiceStandIn [port [dir]]
 * and -Dvelbedex.service.url=http://127.0.0.1:<port>.
 */
package tv.velbedex.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerServiceStandIn {

	public static final String DEFAULT_DIR = "stubs/tv/velbedex/service";

	/** One row of channels.txt. */
	static class Row {
		String kind, title, broadcaster, date, media, description;
		int id, viewers, uniqueViewers;
		boolean online;
		List<String> lists, tags;
	}

	private final File dir;
	private final List<Row> rows = new ArrayList<Row>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private volatile int failures;
	private HttpServer server;

	public PlayerServiceStandIn(File dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "channels.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			Row r = new Row();
			r.kind = f[0];
			r.id = Integer.parseInt(f[1]);
			r.title = f[2];
			r.broadcaster = f[3];
			r.online = "yes".equals(f[4]);
			r.viewers = Integer.parseInt(f[5]);
			r.uniqueViewers = Integer.parseInt(f[6]);
			r.lists = Arrays.asList(f[7].split(","));
			r.tags = Arrays.asList(f[8].split(","));
			r.date = f[9];
			r.media = f[10];
			r.description = f[11];
			rows.add(r);
		}
	}

	public PlayerServiceStandIn start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/gateway", this::gateway);
		server.createContext("/media/", this::media);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The next n gateway requests get HTTP 500. */
	public void failNext(int n) {
		failures = n;
	}

	/** Each gateway request so far, as "command {arguments}". */
	public List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private void gateway(HttpExchange ex) throws IOException {
		try {
			List<Object> in = Amf.readAll(ex.getRequestBody().readAllBytes());
			String command = (String) in.get(0);
			Object transaction = in.get(1);
			@SuppressWarnings("unchecked")
			Map<String, Object> args = (Map<String, Object>) in.get(3);
			requests.add(command + " " + args);
			if (failures > 0) {
				failures--;
				send(ex, 500, "text/plain", "stand-in failure".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> answer;
			if ("getStream".equals(command)) {
				answer = getStream(args);
			} else if ("getList".equals(command)) {
				answer = getList(args);
			} else {
				answer = error("UnknownCommand", command);
			}
			String status = answer.containsKey("code") ? "_error" : "_result";
			byte[] body = Amf.write(status, transaction, null, answer);
			send(ex, 200, "application/x-amf", body);
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Map<String, Object> getStream(Map<String, Object> args) {
		int id = ((Double) args.get("id")).intValue();
		Row r = find((String) args.get("type"), id);
		if (r == null) {
			return error("NotFound", "no channel " + id);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("online", r.online);
		if (r.online) {
			m.put("url", getBaseUrl() + "/media/" + r.media);
		}
		m.put("title", r.title);
		m.put("viewers", (double) r.viewers);
		m.put("uniqueViewers", (double) r.uniqueViewers);
		return m;
	}

	private Map<String, Object> getList(Map<String, Object> args) {
		String kind = (String) args.get("kind");
		String type = (String) args.get("type");
		String tag = (String) args.get("tag");
		int start = ((Double) args.get("start")).intValue();
		int count = ((Double) args.get("count")).intValue();
		List<Object> all = new ArrayList<Object>();
		for (Row r : rows) {
			if (!r.kind.equals(kind) || ("live".equals(kind) && !r.online)
					|| (!"all".equals(type) && !r.lists.contains(type))
					|| (tag != null && !r.tags.contains(tag))) {
				continue;
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("id", (double) r.id);
			c.put("title", r.title);
			c.put("broadcaster", r.broadcaster);
			c.put("viewers", (double) r.viewers);
			c.put("description", r.description);
			if ("live".equals(kind)) {
				c.put("startDate", r.date);
			} else {
				c.put("recordedDate", Double.parseDouble(r.date));
			}
			all.add(c);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("channels", all.subList(Math.min(start, all.size()), Math.min(start + count, all.size())));
		return m;
	}

	private Row find(String kind, int id) {
		for (Row r : rows) {
			if (r.kind.equals(kind) && r.id == id) {
				return r;
			}
		}
		return null;
	}

	private static Map<String, Object> error(String code, String description) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("description", description);
		return m;
	}

	private void media(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/media/".length());
		File file = new File(dir, name);
		if (name.contains("/") || name.contains("..") || !name.endsWith(".mp4") || !file.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, "video/mp4", Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Plain AMF0 for the stand-in: numbers (0), strings (2), objects (3, as maps) and null (5), and
	 * in answers also booleans (1) and strict arrays (10, as lists).
	 */
	static class Amf {
		static List<Object> readAll(byte[] data) throws IOException {
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
			List<Object> values = new ArrayList<Object>();
			while (in.available() > 0) {
				values.add(read(in, in.readUnsignedByte()));
			}
			return values;
		}

		private static Object read(DataInputStream in, int type) throws IOException {
			switch (type) {
			case 0: return in.readDouble();
			case 2: return readUtf(in);
			case 3: {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				while (true) {
					String key = readUtf(in);
					int t = in.readUnsignedByte();
					if (key.isEmpty() && t == 9) {
						return m;
					}
					m.put(key, read(in, t));
				}
			}
			case 5: case 6: return null;
			// AMF0 also defines other markers, such as boolean (1), ECMA array (8), strict array
			// (10), date (11) and long string (12); this reader refuses them with an IOException.
			// The gateway handler catches only RuntimeException, so such a request gets no 400
			// answer from it.
			default: throw new IOException("AMF0 type " + type + " not handled");
			}
		}

		private static String readUtf(DataInputStream in) throws IOException {
			byte[] b = new byte[in.readUnsignedShort()];
			in.readFully(b);
			return new String(b, StandardCharsets.UTF_8);
		}

		static byte[] write(Object... values) throws IOException {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);
			for (Object v : values) {
				write(out, v);
			}
			return buf.toByteArray();
		}

		private static void write(DataOutputStream out, Object v) throws IOException {
			if (v == null) {
				out.writeByte(5);
			} else if (v instanceof Double) {
				out.writeByte(0);
				out.writeDouble((Double) v);
			} else if (v instanceof Boolean) {
				out.writeByte(1);
				out.writeByte((Boolean) v ? 1 : 0);
			} else if (v instanceof String) {
				out.writeByte(2);
				writeUtf(out, (String) v);
			} else if (v instanceof Map) {
				out.writeByte(3);
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					writeUtf(out, (String) e.getKey());
					write(out, e.getValue());
				}
				writeUtf(out, "");
				out.writeByte(9);
			} else if (v instanceof List) {
				List<?> l = (List<?>) v;
				out.writeByte(10);
				out.writeInt(l.size());
				for (Object o : l) {
					write(out, o);
				}
			} else {
				throw new IOException("cannot write " + v.getClass());
			}
		}

		private static void writeUtf(DataOutputStream out, String s) throws IOException {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			out.writeShort(b.length);
			out.write(b);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8935;
		File dir = new File(args.length > 1 ? args[1] : DEFAULT_DIR);
		PlayerServiceStandIn standIn = new PlayerServiceStandIn(dir).start(port);
		System.out.println("velbedex player service stand-in at " + standIn.getBaseUrl());
	}
}
