/*
 * Checks five list blocks by building an app with one view per block, writing a SQLite restaurant
 * table for its local data source, and reading the text of each row the opened view's list draws.
 * open must run first in a test, because it writes the database, parses the app and opens the data
 * sources; show only opens a view against that loaded state. The location and to-do tests empty
 * their stores before saving or reading, so rows left by earlier runs cannot change the counts.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataSource;
import com.veldato.oxygen.oxygenlive.models.other.ESLocation;
import com.veldato.oxygen.oxygenlive.models.other.ToDoItem;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParserTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** List blocks over a local restaurant database and the app's own location and to-do stores. */
@RunWith(RobolectricTestRunner.class)
public class DataListBlocksTest {

	/**
	 * Data source 9001 holds table restaurant keyed by id. Blocks 29601 to 29606 each sit alone in
	 * views 5201 to 5206, so view 5203 shows block 29603. The markup is escaped as &lt;b&gt; so
	 * that it parses as attribute text and reaches the block as <b>.
	 */
	private static final String APP_XML = "<app id='523' name='OxygenLive' version='1.0' build='1' xv='1'><nav sections='0'/>"
			+ "<dataSource id='9001' name='Restaurants'><table name='restaurant' puk='id'>"
			+ "<field name='id'/><field name='name'/><field name='cuisine'/><field name='region'/></table></dataSource>"
			+ "<block id='29601' type='categoryList' dataSource='/9001/restaurant' category='/9001/restaurant/cuisine'/>"
			+ "<block id='29602' type='picker' dataSource='/9001/restaurant' showHeading='yes'>"
			+ "<setting title='Cuisine' field='/9001/restaurant/cuisine'/><setting title='Region' field='/9001/restaurant/region'/>"
			+ "<setting title='Restaurant' field='/9001/restaurant/name'/></block>"
			+ "<block id='29603' type='formattedList' dataSource='/9001/restaurant' markup='&lt;b&gt;[[ds:/9001/restaurant/name]]&lt;/b&gt;'/>"
			+ "<block id='29604' type='locationsList'/><block id='29605' type='toDoList'/>"
			+ "<block id='29606' type='list' dataSource='/9001/restaurant' headline='[[ds:/9001/restaurant/name]]'/>"
			+ view("5201", "29601") + view("5202", "29602") + view("5203", "29603") + view("5204", "29604") + view("5205", "29605")
			+ view("5206", "29606")
			+ "</app>";

	private static String view(String id, String block) {
		// Puts the block in the middle of three segments and names the view after its id, so
		// view("5201", "29601") yields view 5201, named v5201, holding block 29601.
		return "<view id='" + id + "' name='v" + id + "'><segment anchor='top'/><segment anchor='middle'><block id='" + block
				+ "'/></segment><segment anchor='bottom'/></view>";
	}

	/** Writes the restaurant database, parses the app and opens its databases as the launch does, then opens the view. */
	private static ListView open(String viewId) throws Exception {
		// The file name uses the same number as the dataSource id in APP_XML.
		File db = new File(AppResource.getDocumentsAppPathForFile("9001.db"));
		db.getParentFile().mkdirs();
		// Deleting first lets each test start from the five rows below. The CREATE TABLE
		// statements have no IF NOT EXISTS and would fail on a kept file.
		db.delete();
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
		sql.execSQL("CREATE TABLE __meta_data (key TEXT, value TEXT)");
		sql.execSQL("CREATE TABLE restaurant (id TEXT, name TEXT, cuisine TEXT, region TEXT)");
		// Italian appears twice and Corner Cafe has no cuisine or region, which the category and
		// picker tests rely on.
		sql.execSQL("INSERT INTO restaurant VALUES (1, 'Trattoria', 'Italian', 'Tuscany'), (2, 'Osteria', 'Italian', 'Sicily'),"
				+ " (3, 'Sushi Bar', 'Japanese', 'Kyoto'), (4, 'Taqueria', 'Mexican', 'Oaxaca'), (5, 'Corner Cafe', NULL, NULL)");
		sql.close();
		// The app is parsed only after the file exists; then each local data source it declares
		// opens its database.
		AppParserTest.parse(APP_XML);
		for (LocalDataSource source : AppResource.getLocalDataSources()) {
			source.openDatabase();
		}
		return show(viewId);
	}

	private static ListView show(String viewId) throws Exception {
		AppViewControllerActivity activity = AppRunner.open(viewId);
		AppRunner.settle();
		// The view id doubles as the Android id of the view's root, so "5202" becomes 5202, and
		// the first ListView under it is returned.
		return AppRunner.find(activity.findViewById(Integer.parseInt(viewId)), ListView.class);
	}

	/** The text each row shows. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		// A null convertView makes the adapter build every row anew, and the first TextView in
		// each row gives that row's text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(String.valueOf(AppRunner.find(list.getAdapter().getView(i, null, list), TextView.class).getText()));
		}
		return texts;
	}

	@Test
	public void categoryListShowsEachCategoryOnce() throws Exception {
		// Three rows: the two Italian restaurants give one category, and the NULL cuisine of
		// Corner Cafe gives none.
		assertEquals(Arrays.asList("Italian", "Japanese", "Mexican"), rows(open("5201")));
	}

	@Test
	public void pickerListsTheNextLevelOfThePickedValueAndResetsToTheFirst() throws Exception {
		ListView list = open("5202");
		// The list's grandparent holds both the reset Button and the heading TextView.
		View picker = (View) list.getParent().getParent();
		// Turns the adapter's rows into children so that item clicks have a row to hit.
		shadowOf(list).populateItems();
		List<String> cuisines = rows(list);

		// Italian narrows the list to its two regions in sorted order, and Tuscany then narrows it
		// to its one restaurant.
		shadowOf(list).performItemClick(cuisines.indexOf("Italian"));
		AppRunner.settle();
		assertEquals(Arrays.asList("Sicily", "Tuscany"), rows(list));
		shadowOf(list).performItemClick(rows(list).indexOf("Tuscany"));
		AppRunner.settle();
		assertEquals(Arrays.asList("Trattoria"), rows(list));

		// The button returns the picker to its first setting: the cuisine rows come back under the
		// heading Cuisine, and picking Japanese moves on to Region with Kyoto alone.
		AppRunner.find(picker, Button.class).performClick();
		AppRunner.settle();
		assertEquals(cuisines, rows(list));
		assertEquals("Cuisine", String.valueOf(AppRunner.find(picker, TextView.class).getText()));
		shadowOf(list).performItemClick(rows(list).indexOf("Japanese"));
		AppRunner.settle();
		assertEquals(Arrays.asList("Kyoto"), rows(list));
		assertEquals("Region", String.valueOf(AppRunner.find(picker, TextView.class).getText()));
	}

	@Test
	public void formattedListShowsTheMarkupOfEachRow() throws Exception {
		// Reached from the plain list of the same restaurants, which has loaded them.
		open("5206");
		// There is no open here, so the database and parsed app from the previous call are reused.
		ListView list = show("5203");

		// All five restaurants are listed, Corner Cafe included. Row 2 is the third one inserted,
		// Sushi Bar, with its name placed into the markup.
		assertEquals(5, list.getAdapter().getCount());
		WebView cell = AppRunner.find(list.getAdapter().getView(2, null, list), WebView.class);
		assertEquals("<b>Sushi Bar</b>", shadowOf(cell).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void locationsListShowsTheSavedLocation() throws Exception {
		// Creates the default database directory before the location store is queried.
		new File(AppResource.getDefaultDatabasePathForFile("")).mkdirs();
		// Deletes every saved location so that Home is the only row.
		for (Object old : new ESLocation().queryByExample()) {
			((ESLocation) old).delete();
		}
		new ESLocation("Home", "40.7", "-74.0").save();

		assertEquals(Arrays.asList("Home"), rows(open("5204")));
	}

	@Test
	public void emptyToDoListOffersItsAddRow() throws Exception {
		new File(AppResource.getDefaultDatabasePathForFile("")).mkdirs();
		for (ToDoItem old : new ToDoItem().allItemsInOrder()) {
			old.delete();
		}

		// With every item deleted, the list shows only its add row.
		assertEquals(Arrays.asList("Add Item..."), rows(open("5205")));
	}
}
