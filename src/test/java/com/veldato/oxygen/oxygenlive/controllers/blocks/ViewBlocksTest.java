/*
 * Opens views of one shared app XML and checks how blocks behave in their segments. View 5102
 * mixes a text block with blocks of types that draw nothing. View 5103 holds a buttonRow whose two
 * settings each run a tap event. View 5104 holds a searchBar that stores its text under resultKey
 * query. Each view is reached as a layer whose Android id is the view id parsed as an integer.
 * Views 4968, 4973 and 4970 exist empty so events have views to switch to.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Blocks laid out in a view's segments, and the taps and keys a user gives them. */
@RunWith(RobolectricTestRunner.class)
public class ViewBlocksTest {

	/**
	 * Three empty segments, shared by the views that only serve as switch targets.
	 */
	private static final String EMPTY = "<segment anchor='top'/><segment anchor='middle'/><segment anchor='bottom'/>";
	/**
	 * The tap methods name no view; the tests assert which view each one starts: 4968 for the
	 * button and 4970 for the search.
	 */
	private static final String APP_XML = "<app id='523' name='OxygenLive' version='1.0' build='1' xv='1'><nav sections='0'/>"
			+ "<block id='29501' type='text' text='First'/>"
			+ "<block id='29503' type='slotMachine'/><block id='29504' type='toolbar'/><block id='29505' type='tabs'/>"
			+ "<block id='29506' type='adMarvelAd'/><block id='29507' type='jumptapAd'/>"
			+ "<block id='29034' type='buttonRow'>"
			+ "<setting image='no_such_image.png'><event name='tap' method='blockButtonRow29043Tap0'/></setting>"
			+ "<setting image='icon.png'><event name='tap' method='blockButtonRow29042Tap0'/></setting></block>"
			+ "<block id='29067' type='searchBar' resultKey='query'><event name='tap' method='blockSearchBar29067Tap'/></block>"
			+ "<view id='5102' name='Quiet blocks'><segment anchor='top'/><segment anchor='middle'><block id='29501'/>"
			+ "<block id='29503'/><block id='29504'/><block id='29505'/><block id='29506'/><block id='29507'/></segment>"
			+ "<segment anchor='bottom'/></view>"
			+ "<view id='5103' name='Buttons'><segment anchor='top'><block id='29034'/></segment>"
			+ "<segment anchor='middle'/><segment anchor='bottom'/></view>"
			+ "<view id='5104' name='Search'><segment anchor='top'/><segment anchor='middle'><block id='29067'/></segment>"
			+ "<segment anchor='bottom'/></view>"
			+ "<view id='4968' name='More'>" + EMPTY + "</view><view id='4973' name='Polls'>" + EMPTY + "</view>"
			+ "<view id='4970' name='Results'>" + EMPTY + "</view></app>";

	private static View layer(AppViewControllerActivity activity, String viewId) {
		// The layer's Android id is the numeric view id, so "5102" finds the layer for view 5102.
		return activity.findViewById(Integer.parseInt(viewId));
	}

	@Test
	public void viewOpensBesideBlocksThatDrawNothing() throws Exception {
		AppViewControllerActivity activity = AppRunner.openView(APP_XML, "5102");

		assertEquals("First", AppRunner.find(layer(activity, "5102"), TextView.class).getText().toString());
		// The tabs block still gets a controller even though it draws nothing.
		assertNotNull(activity.getControllerForBlock("29505"));
	}

	@Test
	public void buttonRowRunsTheEventOfTheTappedButtonsSetting() throws Exception {
		AppViewControllerActivity activity = AppRunner.openView(APP_XML, "5103");
		// The first ImageButton in the layer is the one tapped; its event must set the title and
		// start view 4968.
		ImageButton button = AppRunner.find(layer(activity, "5103"), ImageButton.class);

		button.performClick();

		assertEquals("Photos, Videos & More", DictMgr.getInstance().getDictValueForKey("title"));
		assertEquals("4968", shadowOf(activity).getNextStartedActivity().getStringExtra("view"));
	}

	@Test
	public void searchBarActsOncePerEnterPress() throws Exception {
		AppViewControllerActivity activity = AppRunner.openView(APP_XML, "5104");
		EditText box = AppRunner.find(layer(activity, "5104"), EditText.class);

		box.setText("pizza");
		// One Enter press is sent as a down and an up event; the search must act once, so after
		// the first started activity none is left.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

		// The search text is stored under the block's resultKey, query.
		assertEquals("pizza", DictMgr.getInstance().getDictValueForKey("query"));
		assertEquals("4970", shadowOf(activity).getNextStartedActivity().getStringExtra("view"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
