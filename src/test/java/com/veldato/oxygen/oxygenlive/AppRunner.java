package com.veldato.oxygen.oxygenlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataSource;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.other.ESView;
import com.veldato.oxygen.oxygenlive.models.other.Segment;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParserTest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a run: starts the app as Android does (AppResource, then the launcher
 * SplashScreen), runs the main looper until the first AppViewControllerActivity is up, prints that
 * screen as text and writes it as target/screen.png. Run: mvn -B -ntp test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner
{
    /**
     * Runs the main looper (and the clock) until the splash starts the activity of the given class,
     * for half a minute of real time at least: a loaded machine's launch takes several seconds.
     */
    public static Intent runUntilStarted(Activity from, Class<?> target) throws InterruptedException
    {
        return runUntilStarted(from, target, 3000);
    }

    public static Intent runUntilStarted(Activity from, Class<?> target, int steps) throws InterruptedException
    {
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName()))
                return next;
            Thread.sleep(10);
        }
        return null;
    }

    /** Lets background tasks (queries, image loads) finish and post their results. */
    public static void settle() throws InterruptedException
    {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Puts a view with the given id, holding the block in its middle segment, in the app and opens it. */
    public static AppViewControllerActivity openViewWith(String viewId, Block block)
    {
        HashMap<String, String> viewAttrs = new HashMap<String, String>();
        viewAttrs.put("id", viewId);
        ESView view = new ESView(viewAttrs);
        Segment middle = new Segment();
        middle.addBlock(block);
        view.putSegment("top", new Segment());
        view.putSegment("middle", middle);
        view.putSegment("bottom", new Segment());
        AppResource.getInstance().getApp().putView(view);
        return open(viewId);
    }

    /**
     * Parses an app.xml fragment the way SplashScreen's start does, opens each local data source
     * whose database is in place as the start does, then opens the given view of it.
     */
    public static AppViewControllerActivity openView(String appXml, String viewId) throws Exception
    {
        AppParserTest.parse(appXml);
        for (LocalDataSource source : AppResource.getLocalDataSources())
            if (new File(source.getDatabasePath()).exists())
                source.openDatabase();
        return open(viewId);
    }

    /** Opens a view of the app as a view_change does. */
    public static AppViewControllerActivity open(String viewId)
    {
        Intent intent = new Intent(AppResource.getInstance(), AppViewControllerActivity.class).putExtra("view", viewId);
        return Robolectric.buildActivity(AppViewControllerActivity.class, intent).setup().get();
    }

    /** The first view of the given class in the tree under v, depth first. */
    public static <T extends View> T find(View v, Class<T> type)
    {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Every view of the given class in the tree under v, depth first. */
    public static <T extends View> List<T> findAll(View v, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(v))
            found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(findAll(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    static void print(View v, String indent, StringBuilder out)
    {
        out.append(indent).append(v.getClass().getSimpleName()).append(" id=").append(v.getId());
        if (v instanceof TextView)
            out.append(" text=\"").append(((TextView) v).getText()).append('"');
        out.append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ", out);
    }

    @Test
    public void run() throws Exception
    {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Intent first = runUntilStarted(splash.get(), AppViewControllerActivity.class);
        if (first == null)
            throw new AssertionError("the app did not reach its first view");
        Activity screen = Robolectric.buildActivity(AppViewControllerActivity.class, first).setup().get();
        settle();
        View root = screen.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Screen of view " + first.getStringExtra("view") + ":\n");
        print(root, "", out);
        System.out.println(out);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream fos = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
