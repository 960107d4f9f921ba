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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    private final CountDownLatch parallel = new CountDownLatch(3);

    static class Result implements URLRequestDelegate {
        String data, error;
        final CountDownLatch done = new CountDownLatch(1);
        @Override public void finishWithData(StringBuilder d) { data = d.toString(); done.countDown(); }
        @Override public void finishWithFile(String filename) { done.countDown(); }
        @Override public void failedWithError(String e) { error = e; done.countDown(); }
    }

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
            reply(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
                    + body.toString(StandardCharsets.UTF_8) + " \u00fc");
        });
        server.createContext("/slow", ex -> {
            sleep(3000);
            reply(ex, "late");
        });
        server.createContext("/together", ex -> {
            // answers only once three requests are open at the same time
            parallel.countDown();
            try { parallel.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            reply(ex, "ok");
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { }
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
        assertEquals("POST null a=1&b=x+y \u00fc", post.data);
    }

    @Test
    public void refusedConnectionIsReportedAsError() throws IOException {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Result r = new Result();
        new URLRequest("http://127.0.0.1:" + port + "/x").start(r);
        assertNull(r.data);
        assertTrue(r.error, r.error.startsWith("Url: http://127.0.0.1:" + port + "/x - "));
    }

    @Test
    public void timeoutUnderAThousandIsSeconds() {
        Result r = new Result();
        new URLRequest(base + "/slow", 1).start(r);
        assertTrue(r.error, r.error != null && r.error.contains("SocketTimeoutException"));
    }

    @Test
    public void requestsFromSeveralThreadsRunAtOnce() throws InterruptedException {
        Result[] results = { new Result(), new Result(), new Result() };
        for (Result r : results) {
            new URLRequest(base + "/together").startInBackground(r);
        }
        for (Result r : results) {
            assertTrue(r.done.await(20, TimeUnit.SECONDS));
            assertEquals(r.error, "ok", r.data);
        }
    }
}
