/*
 * Plain stand-in for Twitter's API (api.twitter.com: the OAuth request-token, access-token and
 * authorize addresses, statuses/update and users/show, used by TwitterMgr), a sign-in service that
 * is not rebuilt here. It refuses every request with 401, so the app's failure paths run and no
 * request leaves the machine; it notes each request it refused.
 * Start it from a test with new TwitterStandIn().start(0) and point the app at getBaseUrl(); for a
 * run: java -cp target/classes com.twitter.TwitterStandIn [port] with
 * -Doxygenlive.twitter.url=http://127.0.0.1:<port>.
 */
package com.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import example.chat.ChatServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwitterStandIn {

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public TwitterStandIn start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::refuse);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Each request so far, as "METHOD path body". */
	public List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private void refuse(HttpExchange ex) throws IOException {
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		ChatServer.send(ex, 401, "<hash><error>Sign-in refused by the stand-in</error></hash>");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8938;
		System.out.println("Twitter stand-in at " + new TwitterStandIn().start(port).getBaseUrl());
	}
}
