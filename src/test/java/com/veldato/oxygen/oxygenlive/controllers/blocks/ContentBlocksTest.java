/*
 * Opens view 5100 through BlockViews with html, embeddedBrowser, image, textInput and dateBar
 * blocks, then drives them the way a touch would. It checks what each block shows, what its
 * script: and hook: links do, what text is stored in the dictionary, and which view an event
 * switches to. Web content is read through ShadowWebView, because Robolectric does not render
 * pages.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Blocks that show markup, an image, a text box or a date, and what a user's touch on them does. */
@RunWith(RobolectricTestRunner.class)
public class ContentBlocksTest {

	private static ShadowWebView page(AppViewControllerActivity activity) {
		// Uses the first WebView that AppRunner.find returns under the window, so each test has a
		// single web block.
		return shadowOf(AppRunner.find(activity.getWindow().getDecorView(), WebView.class));
	}

	@Test
	public void htmlShowsItsMarkupAndItsScriptLinkRunsTheScript() throws Exception {
		// The markup is written with XML entities inside the attribute, and the page must receive
		// it unescaped.
		AppViewControllerActivity activity = BlockViews.open("<block id='30121' type='html' markup='&lt;p&gt;Guests&lt;/p&gt;"
				+ "&lt;a href=\"script:guest\"&gt;Go&lt;/a&gt;'/>", "", "<block id='30121'/>");
		ShadowWebView page = page(activity);

		assertEquals("<p>Guests</p><a href=\"script:guest\">Go</a>", page.getLastLoadDataWithBaseURL().data);
		// Returning true means the app handled the script: link itself, and it switched to view
		// 4980.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, "script:guest"));
		assertEquals("4980", BlockViews.switchedTo(activity));
	}

	@Test
	public void htmlHookLinkWithoutAMethodIsLeftToThePage() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30126' type='html' markup='Guide'/>", "", "<block id='30126'/>");
		// The block has no method for hook:Guide, so false leaves the URL to the WebView.
		assertFalse(page(activity).getWebViewClient().shouldOverrideUrlLoading(null, "hook:Guide"));
	}

	@Test
	public void htmlWithNavigationSwipesToTheNextRowsMarkup() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30125' type='html' allowNavigation='yes'"
				+ " navigationDataSource='/1350/show' markup='[[ds:/1350/show/showname]]'/>", "", "<block id='30125'/>");
		ViewFlipper flipper = AppRunner.find(activity.getWindow().getDecorView(), ViewFlipper.class);
		WebView first = (WebView) flipper.getCurrentView();
		assertEquals("Morning Talk", shadowOf(first).getLastLoadDataWithBaseURL().data);

		long t = SystemClock.uptimeMillis();
		// Moving from x 300 to x 50 within 20 ms is a leftward swipe, which flips to the next
		// row's page.
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals("Style Hour", shadowOf((WebView) flipper.getCurrentView()).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void embeddedBrowserLinkOpensTheActionSheetWhoseButtonRunsItsEvent() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='29085' type='actionSheet' cancelButton='yes'>"
				+ "<setting caption='Facebook'/><setting caption='Guest'><event name='tap' method='blockDialog29085Tap1'/></setting>"
				+ "</block><block id='30122' type='embeddedBrowser' markup='&lt;a href=\"script:facebook\"&gt;Share&lt;/a&gt;'/>",
				"", "<block id='30122'/>");
		ShadowWebView page = page(activity);
		assertEquals("<a href=\"script:facebook\">Share</a>", page.getLastLoadDataWithBaseURL().data);

		// A script:facebook link opens the action sheet, with the cancel button added after its
		// two settings.
		page.getWebViewClient().shouldOverrideUrlLoading(null, "script:facebook");
		Dialog sheet = ShadowDialog.getLatestDialog();
		View buttons = sheet.getWindow().getDecorView();
		assertEquals(Arrays.asList("Facebook", "Guest", "Cancel"), BlockViews.texts(buttons, new ArrayList<String>()));
		// Clicking id 1 must close the sheet and run the tap event, which switches to view 4980.
		buttons.findViewById(1).performClick();
		assertFalse(sheet.isShowing());
		assertEquals("4980", BlockViews.switchedTo(activity));
	}

	@Test
	public void imageShowsItsSourceAndRunsItsTap() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30123' type='image' imageSource='mf_523_9688.png'>"
				+ "<event name='tap' method='appSwitch4'/></block>", "<block id='30123'/>", "");
		ESImageView image = AppRunner.find(activity.getWindow().getDecorView(), ESImageView.class);

		// The image keeps the hash code of its source name as its tag.
		assertEquals("mf_523_9688.png".hashCode(), image.getTag());
		assertTrue(image.isImageSet());
		activity.findViewById(30123).performClick();
		assertEquals("4968", BlockViews.switchedTo(activity));
	}

	@Test
	public void textInputKeepsTheTypedTextAndRefusesAnEmptyOne() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='29094' type='textInput' placeholder='Your name'"
				+ " resultKey='username'><event name='done' method='blockTextInput29094Done'/></block>", "<block id='29094'/>", "");
		EditText box = AppRunner.find(activity.getWindow().getDecorView(), EditText.class);
		assertEquals("Your name", box.getHint().toString());

		// Done with an empty box shows the refusal alert and runs no event.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Please input some text.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, BlockViews.switchedTo(activity));

		box.setText("Ann");
		// Typed text is stored under resultKey, and the done event switches to view 4990.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Ann", DictMgr.getInstance().getDictValueForKey("username"));
		assertEquals("4990", BlockViews.switchedTo(activity));
	}

	@Test
	public void dateBarStepsToTomorrowUpToItsLimit() throws Exception {
		AppViewControllerActivity activity = BlockViews.open("<block id='30124' type='dateBar' maximumPastDays='1'"
				+ " maximumFutureDays='1' dictionaryKey='day'><event name='select' method='appSwitch4'/></block>",
				"<block id='30124'/>", "");
		View bar = activity.findViewById(30124);
		TextView title = AppRunner.find(bar, TextView.class);
		// The next-day button is the bar's third child.
		ImageButton next = (ImageButton) ((android.view.ViewGroup) bar).getChildAt(2);
		assertEquals("Today", title.getText().toString());

		next.performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("Tomorrow", title.getText().toString());
		// The chosen day is stored under dictionaryKey as yyyy-MM-dd, and the select event
		// switches to view 4968.
		assertEquals(day.format(tomorrow.getTime()), DictMgr.getInstance().getDictValueForKey("day"));
		assertEquals("4968", BlockViews.switchedTo(activity));
		// maximumFutureDays is 1, so one step forward reaches the limit and disables the button.
		assertFalse(next.isEnabled());
	}
}
