/*
 * Checks how an image_save step reports its outcome: a dict_add step is registered on each of the
 * app's imageSaveSuccess and imageSaveFailure events, each writing a different value under
 * imageSaved in the shared DictMgr dictionary. The test then runs image_save steps against view
 * 5301 and reads that key back. A block id absent from APP_XML produces the failure value once the
 * main looper settles. The real image block is saved off the main thread, so the test polls the
 * looper until the success value replaces the earlier "no".
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An image_save step reports how the save ended through the app's imageSave events. */
@RunWith(RobolectricTestRunner.class)
public class SaveImageScriptTest
{
    /**
     * View 5301 holds one image block, 29701, in its middle segment; the id 29999 used by the test
     * matches no block here.
     */
    private static final String APP_XML = "<app id='523' name='OxygenLive' version='1.0' build='1' xv='1'><nav sections='0'/>"
            + "<block id='29701' type='image' imageSource='btn_hq_off.png'/>"
            + "<view id='5301' name='Photo'><segment anchor='top'/><segment anchor='middle'><block id='29701'/></segment>"
            + "<segment anchor='bottom'/></view></app>";

    /**
     * Reads its arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * at the last key, and a repeated key keeps its later value.
     */
    private static HashMap<String, String> step(String... keysAndValues)
    {
        HashMap<String, String> dict = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            dict.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return dict;
    }

    /**
     * Replaces the given app event's steps with one dict_add, so whichever save event fires last
     * decides the value stored under imageSaved.
     */
    private static void recordOn(String event, String outcome)
    {
        ArrayList<Script> steps = new ArrayList<Script>();
        steps.add(Script.getScriptWithDict(step("action", "dict_add", "key", "imageSaved", "value", outcome)));
        AppResource.getInstance().getApp().addEvent(event, steps);
    }

    @Test
    public void saveRunsTheSuccessOrFailureEvent() throws Exception
    {
        // Storage state is set before the view opens and before any save step runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppViewControllerActivity activity = AppRunner.openView(APP_XML, "5301");
        AppRunner.settle();
        recordOn("imageSaveSuccess", "yes");
        recordOn("imageSaveFailure", "no");

        // 29999 names no block, so this save can only end through imageSaveFailure, which stores
        // "no".
        Script.getScriptWithDict(step("action", "image_save", "block", "29999")).exec(activity);
        AppRunner.settle();
        assertEquals("no", DictMgr.getInstance().getDictValueForKey("imageSaved"));

        // The save runs on its own thread; its outcome comes back through the main looper.
        Script.getScriptWithDict(step("action", "image_save", "block", "29701")).exec(activity);
        // Up to 100 rounds of 100 ms of looper idling plus a 20 ms sleep; the loop ends as soon as
        // imageSaved stops being "no", and the assertion below fails if it never does.
        for (int i = 0; i < 100 && "no".equals(DictMgr.getInstance().getDictValueForKey("imageSaved")); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("yes", DictMgr.getInstance().getDictValueForKey("imageSaved"));
    }
}
