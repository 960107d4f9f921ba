/*
 * Starts a JDK HttpServer on a free loopback port before each test and drives URLRequest against
 * it. Its /echo handler replies with the method, the query, the request body and a trailing ü. The
 * tests check that a GET and a form POST reach the server and that their UTF-8 replies arrive
 * through finishWithData. A 404 page or a refused connection must reach failedWithError instead.
 * The asserts read Result right after start returns, so they expect the delegate to have been
 * called by then.
 */
package com.veldato.oxygen.oxygenlive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** URLRequest runs its GETs and POSTs through HttpManager's shared client. */
@RunWith(RobolectricTestRunner.class)
public class URLRequestTest {

    private HttpServer server;
    private String base;

    /**
     * Keeps the last data or error the request delivers; file results are ignored because these
     * requests only return text.
     */
    static class Result implements URLRequestDelegate {
        String data, error;
        @Override public void finishWithData(StringBuilder d) { data = d.toString(); }
        @Override public void finishWithFile(String filename) { }
        @Override public void failedWithError(String e) { error = e; }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
            // The trailing ü checks that the reply is decoded as UTF-8. For a GET with q=1 and no
            // body the text is "GET q=1  ü", with two spaces around the empty body.
            reply(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
                    + body.toString(StandardCharsets.UTF_8) + " \u00fc");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Declares the byte length, not the char count, since ü takes two bytes in UTF-8.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    @Test
    public void getAndPostReachTheServer() {
        Result get = new Result();
        new URLRequest(base + "/echo?q=1").start(get);
        assertEquals("GET q=1  \u00fc", get.data);

        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("a", "1"));
        form.add(new BasicNameValuePair("b", "x y"));
        Result post = new Result();
        new URLRequest(base + "/echo", form).start(post);
        // The POST has no query, so getQuery gives null and prints as "null". The form arrives
        // URL-encoded, with the space in "x y" turned into "+".
        assertEquals("POST null a=1&b=x+y \u00fc", post.data);
    }

    @Test
    public void errorPageIsReportedAsError() {
        Result r = new Result();
        // No context serves /missing, so the server answers 404.
        new URLRequest(base + "/missing").start(r);
        assertNull(r.data);
        assertTrue(r.error, r.error.endsWith(" - NOT OK status code: 404"));
    }

    @Test
    public void refusedConnectionIsReportedAsError() throws IOException {
        int port;
        // Binds a socket to get a free port and closes it, so nothing is expected to listen there
        // and the connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Result r = new Result();
        new URLRequest("http://127.0.0.1:" + port + "/x").start(r);
        assertNull(r.data);
        assertTrue(r.error, r.error.startsWith("Url: http://127.0.0.1:" + port + "/x - "));
    }
}
