/*
 * Opens view 5100 through BlockViews with container blocks around two text blocks, then checks the
 * resulting view tree. It checks equal columns, tab switching, tab events that switch views, a
 * drag that moves space between blocks, and a filled spacer. The view changes are read back as the
 * view id of the activity's next started intent.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Blocks that lay out other blocks, or space between them, in a view. */
@RunWith(RobolectricTestRunner.class)
public class ContainerBlocksTest {

	/** Two text blocks that the containers below hold. */
	private static final String TEXTS = "<block id='30111' type='text' text='Shows'/><block id='30112' type='text' text='Events'/>";

	@Test
	public void horizontalPanelShowsItsBlocksInEqualColumns() throws Exception {
		AppViewControllerActivity activity = BlockViews.open(TEXTS + "<block id='30113' type='horizontalPanel'>"
				+ "<setting block='30111'/><setting block='30112'/></block>", "<block id='30113'/>", "");
		ViewGroup panel = (ViewGroup) activity.findViewById(30113);

		assertEquals(Arrays.asList("Shows", "Events"), BlockViews.texts(panel, new ArrayList<String>()));
		// Two settings split the screen width, so the second column's width is getWidth() / 2.
		assertEquals(AppResource.getInstance().getWidth() / 2, panel.getChildAt(1).getLayoutParams().width);
	}

	@Test
	public void tabbedContainerShowsTheChosenTabsBlock() throws Exception {
		AppViewControllerActivity activity = BlockViews.open(TEXTS + "<block id='30114' type='tabbedContainer'>"
				+ "<setting block='30111' label='All'/><setting block='30112' label='Live'/></block>", "", "<block id='30114'/>");
		TabHost tabs = AppRunner.find(activity.getWindow().getDecorView(), TabHost.class);

		// Under Robolectric the tabs' labels are the TabHost's children; choosing a tab shows its content.
		assertEquals(Arrays.asList("All", "Live"), BlockViews.texts(tabs, new ArrayList<String>()));
		assertEquals("Shows", ((TextView) tabs.getCurrentView()).getText().toString());
		tabs.setCurrentTab(1);
		assertEquals("Events", ((TextView) tabs.getCurrentView()).getText().toString());
	}

	@Test
	public void tabBarRunsTheSelectedTabsEvent() throws Exception {
		// Only the second setting has a select event; appSwitch4 opens view 4968, and the first
		// tab opens nothing.
		AppViewControllerActivity activity = BlockViews.open("<block id='30115' type='tabBar' height='50'>"
				+ "<setting image='mf_523_9752.png'/><setting image='mf_523_9755.png'><event name='select' method='appSwitch4'/>"
				+ "</setting></block>", "<block id='30115'/>", "");
		TabHost tabs = AppRunner.find(activity.getWindow().getDecorView(), TabHost.class);

		tabs.setCurrentTab(0);
		assertEquals(null, BlockViews.switchedTo(activity));
		tabs.setCurrentTab(1);
		assertEquals("4968", BlockViews.switchedTo(activity));
	}

	@Test
	public void verticalSizerDragGrowsTheBlockAboveAndShrinksTheOneBelow() throws Exception {
		AppViewControllerActivity activity = BlockViews.open(TEXTS + "<block id='30116' type='text' text='Bar' height='20'/>"
				+ "<block id='30117' type='verticalSizer' parentBlock='30116' width='20' backgroundImage='mf_523_9752.png'/>",
				"<block id='30111' height='100'/><block id='30116'/><block id='30117'/>", "<block id='30112'/>");
		View above = activity.findViewById(30111), below = activity.findViewById(30112);
		int aboveHeight = above.getHeight(), belowHeight = below.getHeight();
		// The sizer's ImageView is the second child of the layout of its parentBlock 30116.
		View sizer = ((LinearLayout) activity.findViewById(30116)).getChildAt(1);
		assertEquals(ImageView.class, sizer.getClass());

		long now = SystemClock.uptimeMillis();
		// All three events are at x 5, and y goes from 100 to 140, a 40-pixel drag.
		sizer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 100, 0));
		sizer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 140, 0));
		sizer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 140, 0));
		AppRunner.settle();

		// The drag moves 40 pixels from the middle block to the top block, so the two heights
		// change by the same amount in opposite directions.
		assertEquals(aboveHeight + 40, above.getHeight());
		assertEquals(belowHeight - 40, below.getHeight());
	}

	@Test
	public void emptyBlockFillsItsSpaceWithItsColour() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30118' type='empty' fillColor='#336699' height='30'/>",
				"<block id='30118'/>", "");
		View empty = activity.findViewById(30118);

		// #336699 has no alpha, so the drawable's colour is fully opaque, 0xff336699.
		assertEquals(0xff336699, ((ColorDrawable) empty.getBackground()).getColor());
		// The height of 30 is scaled the same way as the app's other dimensions, not taken as raw
		// pixels.
		assertEquals(AppResource.getInstance().getScaledDimension(30), empty.getHeight());
		assertFalse(empty.isClickable());
	}
}
