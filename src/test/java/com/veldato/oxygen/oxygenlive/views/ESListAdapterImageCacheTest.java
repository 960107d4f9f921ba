/*
 * Serves a 4 by 3 PNG from a JDK HttpServer on a free loopback port and points a ListBlock's
 * leftImage at it. It then asks ESListAdapter for the first row's view. The test passes once that
 * row's left ESImageView reports an image within ten seconds. That needs the download to finish on
 * another thread and the result to be posted to the main looper. The adapter is closed afterwards,
 * and the server is stopped after each test.
 */
package com.veldato.oxygen.oxygenlive.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.ListBlock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** List rows get their pictures through the shared web image cache (ImageCacheBaseAdapter). */
@RunWith(RobolectricTestRunner.class)
public class ESListAdapterImageCacheTest {

    private HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        BufferedImage picture = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        // Encoded once, so every request gets the same bytes.
        final byte[] body = png.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/pic.png", exchange -> {
            // Sets the reply's content type to image/png.
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void rowImageIsShownThroughTheCache() throws Exception {
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/pic.png";
        AppResource.getInstance().getApp(new HashMap<String, String>());
        // The activity is only built, not created or started; it serves as the context for the
        // adapter and the ListView.
        AppViewControllerActivity activity = Robolectric.buildActivity(AppViewControllerActivity.class).get();

        ListBlock block = new ListBlock();
        block.putAttribute("leftImage", url);
        // Two result rows; the block's picture is a plain URL, so no row is read from a database.
        LocalQueryResults rows = new LocalQueryResults(null, new ArrayList<Integer>(Arrays.asList(1, 2)));
        ESListAdapter adapter = new ESListAdapter(activity, block, rows, false);
        ListView list = new ListView(activity);

        // A null convertView makes getView build a new row; the cast expects the adapter to return
        // a ListCell.
        ESImageView first = ((ESListAdapter.ListCell) adapter.getView(0, null, list)).getLeftImage();
        awaitImage(first);
        // Closed only after the picture has arrived.
        adapter.close();
    }

    /** The cache answers on its own thread and the adapter posts the picture to the UI thread. */
    private static void awaitImage(ESImageView image) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Each pass sleeps 10 ms, then idles the main looper so a picture posted from the cache
        // thread is applied; the loop ends as soon as isImageSet is true.
        while (!image.isImageSet() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop, so a timeout fails here instead of passing silently.
        assertTrue("picture shown", image.isImageSet());
    }
}
