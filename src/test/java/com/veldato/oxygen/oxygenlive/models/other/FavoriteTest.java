package com.veldato.oxygen.oxygenlive.models.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataObject;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParserTest;
import com.veldato.oxygen.oxygenlive.util.Template;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /** The example LocalQueryMgr builds for its favorites filter: source by name, table. */
    private static ArrayList<LocalDataObject> favoritesOfShows() {
        return new Favorite(new DataSourcePath("OL Shows Android", "show", null), null, null)
                .queryByExample();
    }

    @Before
    public void setUp() throws Exception {
        // The app keeps its own databases under /data/data/<package>/databases.
        new File(AppResource.getDefaultDatabasePathForFile("")).mkdirs();
        AppParserTest.parse(AppParserTest.APP_XML);
        for (LocalDataObject old : favoritesOfShows()) {
            ((Favorite) old).delete();
        }
    }

    @Test
    public void favoriteIsSavedFoundReadByTemplateAndDeleted() {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("id", "7");
        row.put("showname", "Late Show");

        // As AddFavoriteScript: a feed by ID, saved once per puk.
        DataSourcePath feed = new DataSourcePath("/1350/show");
        Favorite favorite = new Favorite(feed, "7", row);
        assertNull(favorite.getByExample());
        favorite.save();
        assertNotNull(new Favorite(feed, "7", null).getByExample());

        // As LocalQueryMgr: found again through the source's name.
        ArrayList<LocalDataObject> found = favoritesOfShows();
        assertEquals(1, found.size());
        Favorite stored = (Favorite) found.get(0);
        assertEquals("7", stored.getPuk());

        // As FavoritesListController then TemplateExpander.fave.
        Favorite.addCurrentFavorite(stored);
        assertEquals("Late Show", Template.expand("[[fave:/1350/show/showname]]"));
        Favorite.removeCurrentFavoriteForDataSourcePath(feed);
        assertEquals("", Template.expand("[[fave:/1350/show/showname]]"));

        // As FavoritesListControllerOld: located by feed and puk, then deleted.
        ((Favorite) new Favorite(feed, "7", null).getByExample()).delete();
        assertEquals(0, favoritesOfShows().size());
    }
}
