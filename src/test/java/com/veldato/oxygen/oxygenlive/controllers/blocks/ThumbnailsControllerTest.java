/*
 * Boots the app through SplashScreen until AppViewControllerActivity starts. It then opens view
 * 5010 with a thumbnails block built from attributes: data source /1350/show, each row's logopath
 * as the image, three across and a 4:3 ratio. One test checks the grid's cell count, image tag and
 * measured height. The other narrows the feed with a db_filter script and refreshes, so the grid
 * empties. The grid appears asynchronously, so awaitGrid polls for it while running the main
 * looper.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.SplashScreen;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ScriptTest;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A thumbnails block over the bundled shows: one image per row, shaped by its aspect ratio. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailsControllerTest {

	/**
	 * The view timer is cancelled after each test so it does not carry into the next one.
	 */
	@After
	public void stopViewTimer() {
		AppResource.getInstance().cancelViewTimer();
	}

	@Test
	public void gridShowsEachShowLogo() throws Exception {
		GridView grid = awaitGrid(openShowsGrid());

		// The bundled show feed has three rows, so there are three cells.
		assertEquals(3, grid.getAdapter().getCount());
		ESImageView cell = (ESImageView) grid.getAdapter().getView(1, null, grid);
		// The tag is the hashCode of the image file name given to the second cell, so it
		// identifies which image that cell received.
		assertEquals("mf_523_9694.png".hashCode(), cell.getTag());
		assertTrue(cell.isImageSet());
		// At an exact width of 120 px, a 4:3 ratio gives 120 * 3 / 4 = 90 px of height.
		cell.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(90, cell.getMeasuredHeight());
	}

	@Test
	public void gridEmptiesWhenItsFeedNoLongerHasRows() throws Exception {
		AppViewControllerActivity activity = openShowsGrid();
		GridView grid = awaitGrid(activity);

		// Filtering showname to "none" matches no row; view_refresh rebuilds the block from the
		// filtered feed, and settle lets that finish.
		assertTrue(ScriptTest.run(activity, "action", "db_filter", "feed", "/1350/show", "field", "/1350/show/showname", "criteria", "= \"none\""));
		assertTrue(ScriptTest.run(activity, "action", "view_refresh"));
		AppRunner.settle();
		assertEquals(0, grid.getAdapter().getCount());
	}

	/** Launches the app, then opens a view with a 3-across thumbnails grid of the shows' logos. */
	private static AppViewControllerActivity openShowsGrid() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The splash must hand over to AppViewControllerActivity before the view is opened.
		assertNotNull(AppRunner.runUntilStarted(splash, AppViewControllerActivity.class));

		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("type", "thumbnails");
		attrs.put("id", "30010");
		attrs.put("dataSource", "/1350/show");
		// The [[ds:...]] form takes each row's logopath field as that row's image source.
		attrs.put("imageSource", "[[ds:/1350/show/logopath]]");
		attrs.put("imageAcross", "3");
		attrs.put("aspectRatio", "4:3");
		return AppRunner.openViewWith("5010", Block.getBlockWithAttributes(attrs));
	}

	private static GridView awaitGrid(AppViewControllerActivity activity) throws InterruptedException {
		// Up to 3000 rounds of 100 ms of main-looper time plus 10 ms of real sleep, which gives
		// background threads time to post their results before the next idle.
		for (int i = 0; i < 3000; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			GridView grid = AppRunner.find(activity.getWindow().getDecorView(), GridView.class);
			if (grid != null) {
				return grid;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no grid");
	}

}
