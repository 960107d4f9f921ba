/*
 * Serves an RSS XML feed and a JSON feed from a JDK HttpServer on a free loopback port. It then
 * opens view 7001 with two list blocks bound to remote data sources at those URLs. Each data
 * source maps a table path in its document to rows, and each field is read by a path relative to
 * the row. The JSON source also applies a regex pattern to its score field. After settle, the test
 * counts each list's rows and reads their cell text.
 */
package com.veldato.oxygen.oxygenlive.datasource;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote feeds, one XML and one JSON, bound through RemoteQueryMgr to the list blocks of a view. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFeedTest {

    /**
     * Created before each test and stopped after it.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/news.xml", "<rss><channel><title>News</title>"
                + "<item><title>Rain tonight</title><guid>n1</guid></item>"
                + "<item><title>Bridge opens</title><guid>n2</guid></item>"
                + "<item><title>Late score</title><guid>n3</guid></item></channel></rss>");
        serve("/games.json", "{\"games\":[{\"id\":7,\"team\":\"Lions\",\"score\":\"Lions 3-1\"},"
                + "{\"id\":8,\"team\":\"Bears\",\"score\":\"Bears 0-0\"}]}");
        // The contexts are registered before start, so the first request already finds them.
        server.start();
    }

    private void serve(String path, String body) {
        server.createContext(path, ex -> {
            // The content length is the UTF-8 byte count rather than the string length, so
            // non-ASCII bodies are sent whole.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        });
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static String text(ListView list, int row) {
        // Reads the first TextView inside the row's child view; child indexes count rows that have
        // been laid out, so only those can be read.
        return ((TextView) AppRunner.find(list.getChildAt(row), TextView.class)).getText().toString();
    }

    @Test
    public void xmlAndJsonFeedsFillTheirLists() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The news table turns each /rss/channel/item into a row keyed by its guid. The games
        // table turns each element of the games array, under the /json root, into a row with the
        // numeric id.
        String appXml = "<app id='523' xv='1'><nav/>"
                + "<dataSource id='news' name='News' type='remote' representation='xml' url='" + base + "/news.xml'>"
                + "<table name='item' puk='id' path='/rss/channel/item'>"
                + "<field name='id' path='guid'/><field name='title' path='title'/></table></dataSource>"
                + "<dataSource id='games' name='Games' type='remote' representation='json' url='" + base + "/games.json'>"
                + "<table name='game' puk='id' path='/json/games'>"
                + "<field name='id' path='id'/><field name='score' path='score' pattern='(\\d+-\\d+)'/></table></dataSource>"
                + "<block id='31001' type='list' dataSource='/news/item' rowHeight='60'>"
                + "<setting item='[[ds:/news/item/title]]' font='16'/></block>"
                + "<block id='31002' type='list' dataSource='/games/game' rowHeight='60'>"
                + "<setting item='[[ds:/games/game/score]]' font='16'/></block>"
                + "<view id='7001' name='Feeds'><segment anchor='top'/>"
                + "<segment anchor='middle'><block id='31001'/><block id='31002'/></segment>"
                + "<segment anchor='bottom'/></view></app>";
        AppViewControllerActivity screen = AppRunner.openView(appXml, "7001");
        // settle lets the remote fetches and the list binding finish before the lists are read.
        AppRunner.settle();

        // Each list block's layer is found by its block id, and its ListView is the layer's first
        // child.
        ListView news = (ListView) ((ViewGroup) screen.findViewById(31001)).getChildAt(0);
        // Three RSS items give three rows, in feed order.
        assertEquals(3, news.getAdapter().getCount());
        assertEquals("Rain tonight", text(news, 0));
        assertEquals("Late score", text(news, 2));
        ListView games = (ListView) ((ViewGroup) screen.findViewById(31002)).getChildAt(0);
        // Two games give two rows; row 1 is the Bears, whose "Bears 0-0" matches (\d+-\d+) as 0-0.
        assertEquals(2, games.getAdapter().getCount());
        // the field's pattern keeps its first group
        assertEquals("0-0", text(games, 1));
    }
}
