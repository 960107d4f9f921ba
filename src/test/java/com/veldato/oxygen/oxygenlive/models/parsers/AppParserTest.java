/*
 * Parses small app XML fragments through AppParser and checks the model built from them: the nav
 * with its section cap and view-to-entry lookup, the options menu built from that lookup, views
 * made of anchored segments holding the app's shared blocks, block settings with their events, and
 * a list block's data source paths. The parse helper is public and static so other tests can build
 * their app through the same path.
 */
package com.veldato.oxygen.oxygenlive.models.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.other.App;
import com.veldato.oxygen.oxygenlive.models.other.ESView;
import com.veldato.oxygen.oxygenlive.models.other.Nav;
import com.veldato.oxygen.oxygenlive.models.other.Segment;
import com.veldato.oxygen.oxygenlive.models.other.settings.ButtonRowSetting;
import com.veldato.oxygen.oxygenlive.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;

/**
 * Each test parses APP_XML afresh and reads the result through the App that AppResource holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppParserTest {

    /**
     * The nav declares two sections but lists three settings; view 4973 uses the text, button row
     * and list blocks; the list's setting carries a [[ds:...]] token.
     */
    public static final String APP_XML = "<app id='523' name='OxygenLive' version='1.0' build='1' xv='1'>"
            + "<nav sections='2'>"
            + "<setting instance='0' caption='Shows'><event name='switch' method='appSwitch4'/></setting>"
            + "<setting instance='1' caption='Polls'><event name='switch' method='appSwitch3'/></setting>"
            + "<setting instance='2' caption='Beyond sections'/>"
            + "</nav>"
            + "<dataSource id='1350' name='OL Shows Android'>"
            + "<table name='show' puk='id'><field name='id'/><field name='showname'/></table>"
            + "<table name='event' puk='id'><field name='id'/><field name='starttime'/></table>"
            + "</dataSource>"
            + "<block id='29013' type='text' text='Shows'/>"
            + "<block id='29034' type='buttonRow'>"
            + "<setting image='shows.png'><event name='tap' method='blockButtonRow29034Tap0'/></setting>"
            + "<setting image='polls.png'/>"
            + "</block>"
            + "<block id='29003' type='list' dataSource='/1350/show'>"
            + "<setting item='[[ds:/1350/show/showname]]' font='14 italic' maxLines='2'/>"
            + "</block>"
            + "<view id='4973' name='Polls'>"
            + "<segment anchor='top'><block id='29013'/><block id='29034'/></segment>"
            + "<segment anchor='middle'><block id='29003'/></segment>"
            + "<segment anchor='bottom'/>"
            + "</view>"
            + "</app>";

    /** Parses the fragment the way SplashScreen's start does, into AppResource's App. */
    public static App parse(String xml) throws Exception {
        // A pull parser over the string, as parseXML reads the fragment event by event.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        AppParser.parseXML(RuntimeEnvironment.getApplication(), parser);
        // parseXML leaves the parsed app on AppResource rather than returning it, so it is read
        // back from there.
        return AppResource.getInstance().getApp();
    }

    @Test
    public void navKeepsSectionsAndFindsEntryOfView() throws Exception {
        App app = parse(APP_XML);
        Nav nav = app.getNav();

        // "sections" caps the top-level settings: the third is dropped.
        assertEquals(2, nav.getSettings().size());
        // The view ids come from each entry's switch steps, not from views in this XML: 4973 maps
        // to entry 1 (appSwitch3), 4968 to entry 0 though no view 4968 is declared, and 4965, on
        // no entry, gives -1.
        assertEquals(1, nav.getNavOrderByViewId("4973"));
        assertEquals(0, nav.getNavOrderByViewId("4968"));
        assertEquals(-1, nav.getNavOrderByViewId("4965"));

        // As AppViewControllerActivity.onCreateOptionsMenu: the current view's entry is disabled.
        RoboMenu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        // Passing 4973's entry, 1, marks that menu item as the current one; the call returns true
        // once items are set.
        assertTrue(Util.setMenuItems(menu, RuntimeEnvironment.getApplication().getResources(),
                nav.getNavOrderByViewId("4973")));
        assertEquals("Shows", menu.findItem(0).getTitle().toString());
        assertTrue(menu.findItem(0).isEnabled());
        assertFalse(menu.findItem(1).isEnabled());
    }

    @Test
    public void viewsHoldSegmentsOfSharedBlocksWithTheirSettings() throws Exception {
        App app = parse(APP_XML);
        ESView view = app.getViewByViewID("4973");

        Segment top = view.getSegmentByAnchor("top");
        assertEquals(2, top.getBlocks().size());
        // assertSame shows segments hold the app's own Block objects rather than copies.
        assertSame(app.getBlockByBlockID("29013"), top.getBlocks().get(0));
        Block buttonRow = top.getBlocks().get(1);
        assertSame(app.getBlockByBlockID("29034"), buttonRow);
        // An empty segment has an empty block list, not null.
        assertEquals(0, view.getSegmentByAnchor("bottom").getBlocks().size());

        Block list = view.getSegmentByAnchor("middle").getBlocks().get(0);
        // The list sits in the middle segment and is flagged as a middle block.
        assertTrue(list.isMiddleBlock());

        // Settings come in document order, built as the block's setting class, events attached.
        assertEquals(2, buttonRow.getSettings().size());
        ButtonRowSetting first = (ButtonRowSetting) buttonRow.getSettings().get(0);
        // Only the first setting declares a tap event; the second reports false.
        assertTrue(first.handlesEvent("tap"));
        assertFalse(buttonRow.getSettings().get(1).handlesEvent("tap"));

        // The setting's [[ds:...]] token comes before the list's own raw dataSource path.
        assertEquals(Arrays.asList("1350/show", "/1350/show"), list.getDataSourcePaths());
    }
}
