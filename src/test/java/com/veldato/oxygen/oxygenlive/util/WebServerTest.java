/*
 * Puts one value into DictMgr, starts the WebServer singleton and reads /dict on port 8080 over a
 * raw HTTP/1.0 socket. It retries on the loopback address for up to five seconds until the server
 * accepts. It then checks for a 200 reply carrying "videoTitle=Evening show". Finally it expects
 * every non-loopback IPv4 address of the machine to refuse the connection. The server is stopped
 * after each test so the port is free again.
 */
package com.veldato.oxygen.oxygenlive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldato.oxygen.oxygenlive.managers.DictMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad hoc build's debugging server answers /dict on the device itself (or through adb forward) alone. */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

    @After
    public void stopServer() {
        WebServer.getInstance().stop();
    }

    @Test
    public void dictionaryIsServedOnLoopbackOnly() throws Exception {
        DictMgr.getInstance().setDictValue("videoTitle", "Evening show");
        WebServer.getInstance().start();

        String reply = null;
        // Polls every 50 ms because start may return before the socket is listening. A
        // ConnectException is rethrown only once the five seconds have passed.
        for (long end = System.currentTimeMillis() + 5000; reply == null; Thread.sleep(50)) {
            try {
                reply = get(InetAddress.getLoopbackAddress());
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
        }
        assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK") && reply.contains("videoTitle=Evening show"));

        // The machine's other addresses (other hosts on its networks) are refused.
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    try {
                        // fail runs only if get returns. A refused connection throws
                        // ConnectException first, which is the expected outcome and is swallowed.
                        fail(address + " answered: " + get(address));
                    } catch (ConnectException expected) {
                    }
                }
            }
        }
    }

    /**
     * Sends a bare HTTP/1.0 request and reads until the server closes the connection. The lines
     * are joined with '\n' so the status line and body can be matched as text.
     */
    private static String get(InetAddress address) throws IOException {
        try (Socket socket = new Socket(address, 8080)) {
            socket.getOutputStream().write("GET /dict HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder reply = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                reply.append(line).append('\n');
            }
            return reply.toString();
        }
    }
}
