/*
 * Starts the app through SplashScreen so the bundled shows are installed, clears favourites under
 * /1350/show, and then saves one. It is saved either by tapping a show and running a fave_add
 * script, or by saving a Favorite directly. openFavorites builds each favourites block in code and
 * places it in its own view, and list lays the found ListView out at 480 by 800 so its rows exist
 * as children. The AppResource instance keeps its view timer across tests, so the After method
 * cancels it.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.SplashScreen;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataObject;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.Favorite;
import com.veldato.oxygen.oxygenlive.models.other.scripts.Script;
import com.veldato.oxygen.oxygenlive.models.other.settings.ListSetting;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A show tapped in a list and saved by fave_add shows in both kinds of favourites list. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesListControllerTest {

    /** A view holding one favourites block of the given type over the bundled shows. */
    private static AppViewControllerActivity openFavorites(String viewId, String type, String... attributes)
            throws InterruptedException {
        // Defaults go in first. Extra attributes are then read as name, value pairs that can
        // override them, so "topItemBlock", "29500" adds topItemBlock=29500. The block id is the
        // view id with 1 appended, so "5111" gives block "51111". An odd number of extras throws
        // at attributes[i + 1].
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("type", type);
        attrs.put("id", viewId + "1");
        attrs.put("dataSource", "/1350/show");
        attrs.put("headline", "/1350/show/showname");
        for (int i = 0; i < attributes.length; i += 2)
            attrs.put(attributes[i], attributes[i + 1]);
        Block block = Block.getBlockWithAttributes(attrs);
        HashMap<String, String> item = new HashMap<String, String>();
        // Each row shows the saved show's showname through the fave placeholder.
        item.put("item", "[[fave:/1350/show/showname]]");
        block.addSetting(new ListSetting(item));
        AppViewControllerActivity activity = AppRunner.openViewWith(viewId, block);
        AppRunner.settle();
        return activity;
    }

    @After
    public void stopViewTimer() {
        AppResource.getInstance().cancelViewTimer();
    }

    @Test
    public void tappedShowIsSavedAndListedThenDeleted() throws Exception {
        // the splash installs the bundled shows
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The result is non-null once the splash has handed over to the app's view activity.
        assertNotNull(AppRunner.runUntilStarted(splash, AppViewControllerActivity.class));
        // With a null id and null data, the Favorite acts as an example that matches every
        // favourite saved for /1350/show.
        for (LocalDataObject old : new Favorite(new DataSourcePath("/1350/show"), null, null).queryByExample())
            ((Favorite) old).delete(); // left by an earlier run

        // the home view lists the shows; the second is tapped, then saved
        AppViewControllerActivity home = AppRunner.open("4965");
        ListView shows = list(home);
        // Taps the second row, position 1, which the favourites lists later show as Style Hour.
        shows.performItemClick(shows.getChildAt(1), 1, 1);
        HashMap<String, String> step = new HashMap<String, String>();
        step.put("action", "fave_add");
        step.put("feed", "/1350/show");
        // The fave_add step for the /1350/show feed saves the tapped show, with home as the
        // activity it runs in.
        Script.getScriptWithDict(step).exec(home);

        // Each block type is opened in a view of its own, and both list the single favourite.
        ListView faves = list(openFavorites("5111", "favoritesList2"));
        assertEquals(1, faves.getAdapter().getCount());
        assertEquals("Style Hour", text(faves.getAdapter().getView(0, null, faves)));

        faves = list(openFavorites("5112", "favoritesList"));
        assertEquals(1, faves.getAdapter().getCount());
        assertEquals("Style Hour", text(faves.getAdapter().getView(0, null, faves)));

        // a long press offers to delete it
        faves.getOnItemLongClickListener().onItemLongClick(faves, faves.getChildAt(0), 0, 0);
        // Confirms the delete in the dialog the long press opened, then lets the app settle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        // the list is gone: the view shows the empty result instead
        assertNull(AppRunner.find(openFavorites("5113", "favoritesList2").getWindow().getDecorView(), ListView.class));
    }

    @Test
    public void topItemRowShowsAboveTheFavorites() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull(AppRunner.runUntilStarted(splash, AppViewControllerActivity.class));
        for (LocalDataObject old : new Favorite(new DataSourcePath("/1350/show"), null, null).queryByExample())
            ((Favorite) old).delete();
        HashMap<String, String> show = new HashMap<String, String>();
        show.put("showname", "Style Hour");
        // Saved directly under id 2 with only a showname field, which the row's placeholder reads.
        new Favorite(new DataSourcePath("/1350/show"), "2", show).save();

        // topItemBlock adds one row before the favourites, so there are two rows: the text of
        // block 29500, then the favourite.
        ListView faves = list(openFavorites("5114", "favoritesList2", "topItemBlock", "29500"));
        assertEquals(2, faves.getAdapter().getCount());
        assertEquals("Oxygen Live: shows, chats, photos and videos.", text(faves.getAdapter().getView(0, null, faves)));
        assertEquals("Style Hour", text(faves.getAdapter().getView(1, null, faves)));
    }

    private static ListView list(AppViewControllerActivity activity) throws InterruptedException {
        // Settles pending work first so that the list is in the view tree.
        AppRunner.settle();
        ListView list = AppRunner.find(activity.getWindow().getDecorView(), ListView.class);
        // A laid-out ListView makes child views for its visible rows, and the tap's getChildAt
        // depends on them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View row) {
        // Returns the text of the first TextView under the row.
        return AppRunner.find(row, TextView.class).getText().toString();
    }
}
