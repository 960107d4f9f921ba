package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.other.App;
import com.veldato.oxygen.oxygenlive.models.other.ToDoItem;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ScriptTest;
import com.veldato.oxygen.oxygenlive.views.ToDoItemEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The to-do list shows the items a todo_add step stored; its "Add Item..." row adds one through its name and tag form. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListControllerTest {

	@Test
	public void addRowSavesTheTypedItem() {
		// The database directory has to exist before items are read or stored.
		new File(AppResource.getDefaultDatabasePathForFile("")).mkdirs();
		for (ToDoItem old : new ToDoItem().allItemsInOrder()) {
			old.delete();
		}
		// The list shows the items a todo_add step stored (group 1 of each match) above its add row.
		ScriptTest.run(null, "action", "todo_add", "text", "- eggs - ham", "pattern", "- (\\w+)", "tag", "deli");
		ListView list = (ListView) AppRunner.find(openToDoList().getWindow().getDecorView(), ListView.class);
		shadowOf(list).populateItems();

		// The add row is the last adapter position, after the stored items.
		shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ToDoItemEditView form = (ToDoItemEditView) AppRunner.find(dialog.getWindow().getDecorView(), ToDoItemEditView.class);
		form.getItemNameEditText().setText("milk");
		form.getItemTagEditText().setText("shop");
		// IME_ACTION_DONE on the tag field submits the form, which must close the dialog and save
		// the item.
		form.getItemTagEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertFalse(dialog.isShowing());
		ArrayList<ToDoItem> items = new ToDoItem().allItemsInOrder();
		// Items come back in insertion order: eggs, ham, then milk.
		assertEquals(3, items.size());
		assertEquals("ham", items.get(1).getName());
		assertEquals("deli", items.get(1).getTag());
		assertEquals("milk", items.get(2).getName());
		assertEquals("shop", items.get(2).getTag());
		// Three items plus the add row make four rows.
		assertEquals(4, list.getAdapter().getCount());
	}

	private static AppViewControllerActivity openToDoList() {
		AppResource res = (AppResource) RuntimeEnvironment.getApplication();
		// resetApp drops the previous app, and a fresh app with a nav is built from empty
		// attributes before the view opens.
		res.resetApp();
		App app = res.getApp(new HashMap<String, String>());
		app.getNav(new HashMap<String, String>());
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("type", "toDoList");
		attrs.put("id", "30020");
		return AppRunner.openViewWith("5020", Block.getBlockWithAttributes(attrs));
	}

}
