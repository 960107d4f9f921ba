package com.veldato.oxygen.oxygenlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import com.veldato.oxygen.oxygenlive.managers.SqlUpdateMgr;
import com.veldato.oxygen.oxygenlive.managers.UpdateMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The launch's update chain against localhost:8000, where app.xml and the database send the app:
 * the download of a missing database, a required update, an SQL update and its failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateLaunchTest.ShadowPollFirst.class)
public class UpdateLaunchTest {

    /**
     * Must name the same port that installed() binds, because the served metadata and SQL URLs are
     * built from it.
     */
    private static final String BASE = "http://localhost:8000";
    private static final File DB = new File(AppResource.getDocumentsAppPathForFile("1350.db"));

    /**
     * Holds the starter of each update poll until the poll's timer thread has ended, as a busy
     * machine may: the first poll then always runs before its starter goes on. A timer started
     * meanwhile elsewhere (the background check's, which never ends) holds it 5 s at most.
     */
    @Implements(AppResource.class)
    public static class ShadowPollFirst extends ShadowApplication {
        /**
         * The AppResource instance that Robolectric is shadowing; the reflector call below uses it
         * to reach the real method.
         */
        @RealObject AppResource real;

        @Implementation
        protected void createUpdateTimer(TimerTask task) throws InterruptedException {
            // Takes a snapshot of the live threads first, so the loop below joins only threads
            // that the real call started.
            Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
            // Calls the real createUpdateTimer through the @Direct reflector, which skips this
            // shadow; calling it plainly would re-enter this method.
            reflector(Starter.class, real).createUpdateTimer(task);
            // Joins each new thread whose name starts with "Timer-" for up to 5000 ms. A thread
            // that never ends therefore costs at most 5 s per thread and does not fail the test.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (!before.contains(t) && t.getName().startsWith("Timer-"))
                    t.join(5000);
        }
    }

    @ForType(AppResource.class)
    interface Starter {
        @Direct void createUpdateTimer(TimerTask task);
    }

    private HttpServer server;
    /**
     * Maps a request path to its response body. It is concurrent because the server thread reads
     * it while the test writes to it.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * Records every path requested, including the ones that got a 404. The SQL update test waits
     * on it to see that the background check still runs.
     */
    private final Set<String> asked = Collections.synchronizedSet(new HashSet<String>());
    private SplashScreen splash;

    /** An installed app: this version has run, its database is left to each test. */
    @Before
    public void installed() throws Exception {
        // Wipes the documents folder, then creates the empty file for the current versionName.
        // That file marks this version as already run, so the launch takes the path of an
        // installed app.
        LaunchTest.delete(new File(AppResource.getDocumentsPathForFile("")));
        File version = new File(AppResource.getDocumentsPathForVersion(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName));
        version.getParentFile().mkdirs();
        version.createNewFile();
        DB.getParentFile().mkdirs();

        // Binding to a fixed port means a test fails here if the previous test's server is still
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            byte[] body = files.get(ex.getRequestURI().getPath());
            // A null body sends 404 with length -1, which means no body; otherwise it sends 200
            // with the exact byte length.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the response stream ends the exchange; a 404 writes nothing before the
            // close.
            try (OutputStream out = ex.getResponseBody()) { if (body != null) out.write(body); }
        });
        server.start();
    }

    /** Leaves a fresh install behind: the next test's launch must not find these databases. */
    @After
    public void stop() throws InterruptedException {
        // the launch's update chain ends before its files go
        runUntil(() -> !UpdateMgr.getInstance().isActive() && !SqlUpdateMgr.getInstance().isActive());
        // Stopping the server with delay 0 drops any exchange still open, which is why the wait
        // above comes first.
        server.stop(0);
        AppResource.getInstance().cancelViewTimer();
        LaunchTest.delete(new File(AppResource.getDocumentsPathForFile("")));
    }

    /** The bundled database of source 1350, its metadata keys set to the given values, then the given SQL run. */
    private static byte[] database(String[] meta, String... sql) throws Exception {
        File file = File.createTempFile("1350", ".db");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("db/dbsCompressed.zip");
             ZipInputStream zip = new ZipInputStream(in); FileOutputStream out = new FileOutputStream(file)) {
            // Copies only the first entry of the zipped asset; the copy is used as source 1350's
            // database.
            zip.getNextEntry();
            zip.transferTo(out);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The array holds key/value pairs, so an odd length throws at meta[i + 1]. Each key is
        // deleted before it is inserted, so the table ends with exactly one row per given key.
        for (int i = 0; i < meta.length; i += 2) {
            db.execSQL("DELETE FROM __meta_data WHERE key = ?", new Object[] { meta[i] });
            db.execSQL("INSERT INTO __meta_data VALUES (?, ?)", new Object[] { meta[i], meta[i + 1] });
        }
        for (String s : sql)
            db.execSQL(s);
        db.close();
        // Reads the bytes back after close(), then deletes the temp file, so the caller gets the
        // finished database in memory only.
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** Serves a newer database with one more show, and the metadata that points at it. */
    private void serveNewDatabase() throws Exception {
        // Puts createdAt late in 2026, later than the 2026-11-01 date the SQL tests serve as their
        // current metadata, and adds a fourth show, so the served copy is newer and
        // distinguishable.
        byte[] db = database(new String[] { "createdAt", "2026-12-10 00:00:00 +0000" },
                "INSERT INTO show (id, showname, hashtag) VALUES ('4', 'Late Show', '#late')");
        files.put("/db/1350.db", db);
        // byteSize is the exact length of the served bytes, and dataUrl points back at this
        // server's /db/1350.db path.
        files.put("/meta/1350.xml", ("<dataSource createdAt='2026-12-10 00:00:00 +0000' byteSize='" + db.length
                + "' dataUrl='" + BASE + "/db/1350.db'/>").getBytes(StandardCharsets.UTF_8));
    }

    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1500 rounds of 100 ms looper time plus 20 ms real sleep, about 30 s in real
        // time. It returns quietly on a timeout, so callers assert afterwards.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Launches from the splash and shows the home view. */
    private View launch() throws Exception {
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The intent that the splash tried to start must be built by hand below, because
        // Robolectric does not start the next activity itself.
        Intent first = AppRunner.runUntilStarted(splash, AppViewControllerActivity.class);
        assertNotNull("the launch opens a view", first);
        AppViewControllerActivity screen = Robolectric.buildActivity(AppViewControllerActivity.class, first).setup().get();
        // Settling lets the home view finish loading its data before its texts are read.
        AppRunner.settle();
        return screen.getWindow().getDecorView();
    }

    /**
     * Looks depth first for an exact text match and counts hidden views too, unlike findText in
     * the chat tests.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void missingDatabaseIsDownloadedFromItsMetaUrl() throws Exception {
        serveNewDatabase();
        View home = launch();
        // "Late Show" exists only in the served database, so it proves the download replaced the
        // missing file.
        assertTrue(shows(home, "Late Show"));
        assertTrue(shows(home, "Morning Talk"));
    }

    @Test
    public void expiredDatabaseIsReplacedByARequiredUpdate() throws Exception {
        // Sets refuseAfter on a copy created in 2020, which makes the installed database expired,
        // so the launch must fetch the served one before it opens a view.
        Files.write(DB.toPath(), database(new String[] { "createdAt", "2020-01-01 00:00:00 +0000", "refuseAfter", "24" },
                "DELETE FROM show WHERE id = '3'"));
        serveNewDatabase();
        View home = launch();
        assertTrue(shows(home, "Late Show"));
        assertTrue(shows(home, "Night Dish"));
    }

    private void installWithSqlUpdate() throws Exception {
        // Sets updatedAt far in the past with updateAfter, updateUrl and checkAfter, so that at
        // launch the SQL update runs from this server.
        Files.write(DB.toPath(), database(new String[] { "updatedAt", "2020-01-01 00:00:00 +0000", "updateAfter", "1",
                "updateUrl", BASE + "/sql/1350.sql", "checkAfter", "1" }));
        // what the background check finds: nothing newer than the installed database
        files.put("/meta/1350.xml", "<dataSource createdAt='2026-11-01 00:00:00 +0000'/>".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void sqlUpdateRunsItsStatementsAndLeavesTheBackgroundCheck() throws Exception {
        installWithSqlUpdate();
        // Wraps the statements in BEGIN/END and ends each one with a newline. The DELETE of row 2
        // is what the Style Hour assertion below checks.
        files.put("/sql/1350.sql", ("BEGIN;\nINSERT INTO show (id, showname, hashtag) VALUES ('4', 'Late Show', '#late');\n"
                + "DELETE FROM show WHERE id = '2';\nEND;\n").getBytes(StandardCharsets.UTF_8));
        View home = launch();
        assertTrue(shows(home, "Late Show"));
        assertFalse(shows(home, "Style Hour"));
        // a good SQL update leaves the file update's status alone: the background check still asks
        runUntil(() -> asked.contains("/meta/1350.xml"));
        assertTrue(asked.contains("/meta/1350.xml"));
    }

    @Test
    public void sqlUpdateRunsALastStatementWithoutANewline() throws Exception {
        installWithSqlUpdate();
        // Has no trailing newline, so the parser must still run the final statement.
        files.put("/sql/1350.sql", "INSERT INTO show (id, showname, hashtag) VALUES ('4', 'Late Show', '#late');"
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(shows(launch(), "Late Show"));
    }

    @Test
    public void failedSqlUpdateShowsItsAlertThenLaunches() throws Exception {
        installWithSqlUpdate();
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // No /sql/1350.sql is put in the map, so the server answers 404 and the SQL update fails.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.sql_update_failed_message), shadowOf(alert).getMessage().toString());
        // The negative button dismisses the alert, after which the launch must still reach the
        // view activity.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(AppRunner.runUntilStarted(splash, AppViewControllerActivity.class));
    }
}
