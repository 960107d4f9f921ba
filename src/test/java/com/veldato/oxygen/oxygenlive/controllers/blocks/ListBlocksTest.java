/*
 * Opens views that BlockViews builds from block XML, finds the widget each block draws, reads the
 * text of its rows, and then taps one as a user does. Taps on shows run blockList29003Tap through
 * TAP_SHOW, and the tests check the title it keeps in DictMgr and the view BlockViews.switchedTo
 * reports. The two strings after the block XML hold references to the block; databaseImage uses
 * the first, and the other blocks use the second.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.views.ESImageView;
import com.veldato.oxygen.oxygenlive.views.ImageGalleryView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Blocks that draw rows of the bundled shows or of their settings, tapped as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ListBlocksTest {

	/** blockList29003Tap keeps the tapped show's title and opens view 4967. */
	private static final String TAP_SHOW = "<event name='tap' method='blockList29003Tap'/>";

	@After
	public void stopViewTimer() {
		// AppResource's instance is shared, so its view timer is cancelled after each test.
		AppResource.getInstance().cancelViewTimer();
	}

	private static ArrayList<String> rows(ListView list) {
		// populateItems turns adapter rows into children, and BlockViews.texts adds each child's
		// texts to rows in order.
		shadowOf(list).populateItems();
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			BlockViews.texts(list.getChildAt(i), rows);
		return rows;
	}

	@Test
	public void headlineListShowsEachShowAndTapsTheRow() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30101' type='headlineList' dataSource='/1350/show'"
				+ " headline='[[ds:/1350/show/showname]]'>" + TAP_SHOW + "</block>", "", "<block id='30101'/>");
		ListView list = AppRunner.find(activity.getWindow().getDecorView(), ListView.class);

		// The three bundled shows appear in order. Tapping row 1 keeps Style Hour as the title and
		// switches to view 4967.
		assertEquals(Arrays.asList("Morning Talk", "Style Hour", "Night Dish"), rows(list));
		shadowOf(list).performItemClick(1);
		assertEquals("Style Hour", DictMgr.getInstance().getDictValueForKey("title"));
		assertEquals("4967", BlockViews.switchedTo(activity));
	}

	@Test
	public void headlineListWithOnlyImagesDrawsARowPerShow() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30105' type='headlineList' dataSource='/1350/show'"
				+ " image='[[ds:/1350/show/logopath]]'/>", "", "<block id='30105'/>");
		ListView list = AppRunner.find(activity.getWindow().getDecorView(), ListView.class);

		// Image-only rows add no text, yet there is still one child per show.
		assertEquals(Arrays.asList(), rows(list));
		assertEquals(3, list.getChildCount());
	}

	@Test
	public void textListShowsItsItemsAndRunsTheTappedOnesEvent() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30102' type='textList'><setting item='Shows'/>"
				+ "<setting item='More'><event name='tap' method='appSwitch4'/></setting></block>", "", "<block id='30102'/>");
		ListView list = AppRunner.find(activity.getWindow().getDecorView(), ListView.class);

		// The second setting carries its own tap event, appSwitch4, which lands on view 4968.
		assertEquals(Arrays.asList("Shows", "More"), rows(list));
		shadowOf(list).performItemClick(1);
		assertEquals("4968", BlockViews.switchedTo(activity));
	}

	@Test
	public void carouselShowsEachLogoAndTapsTheShow() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30103' type='carousel' dataSource='/1350/show'"
				+ " imageSource='[[ds:/1350/show/logopath]]' imageWidth='100'>" + TAP_SHOW + "</block>", "", "<block id='30103'/>");
		ImageGalleryView gallery = AppRunner.find(activity.getWindow().getDecorView(), ImageGalleryView.class);

		assertEquals(3, gallery.getAdapter().getCount());
		View cell = gallery.getAdapter().getView(2, null, gallery);
		ESImageView logo = AppRunner.find(cell, ESImageView.class);
		// The tag holds the hash code of the image file name. Cell 2 is the third show, and its
		// tap keeps Night Dish as the title.
		assertEquals("mf_523_9700.png".hashCode(), logo.getTag());
		assertTrue(logo.isImageSet());
		gallery.performItemClick(cell, 2, 2);
		assertEquals("Night Dish", DictMgr.getInstance().getDictValueForKey("title"));
		assertEquals("4967", BlockViews.switchedTo(activity));
	}

	@Test
	public void databaseImageShowsTheCurrentRowsImage() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30104' type='databaseImage'"
				+ " imageSource='[[ds:/1350/show/logopath]]'>" + TAP_SHOW + "</block>", "<block id='30104'/>", "");
		ESImageView logo = AppRunner.find(activity.getWindow().getDecorView(), ESImageView.class);

		// Before any tap, the block shows the first show's logo. Clicking the logo's parent runs
		// the tap event, which keeps Morning Talk as the title.
		assertEquals("mf_523_9688.png".hashCode(), logo.getTag());
		assertTrue(logo.isImageSet());
		((View) logo.getParent()).performClick();
		assertEquals("Morning Talk", DictMgr.getInstance().getDictValueForKey("title"));
	}
}
