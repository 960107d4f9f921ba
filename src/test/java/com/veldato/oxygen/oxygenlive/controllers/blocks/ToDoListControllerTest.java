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
import com.veldato.oxygen.oxygenlive.views.ToDoItemEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Adding an item from the to-do list's "Add Item..." row through its name and tag form. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListControllerTest {

	@Test
	public void addRowSavesTheTypedItem() {
		new File(AppResource.getDefaultDatabasePathForFile("")).mkdirs();
		for (ToDoItem old : new ToDoItem().allItemsInOrder()) {
			old.delete();
		}
		// The list shows its item above its add row.
		ToDoItem eggs = new ToDoItem();
		eggs.setName("eggs");
		eggs.save();
		ListView list = (ListView) AppRunner.find(openToDoList().getWindow().getDecorView(), ListView.class);
		shadowOf(list).populateItems();

		shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ToDoItemEditView form = (ToDoItemEditView) AppRunner.find(dialog.getWindow().getDecorView(), ToDoItemEditView.class);
		form.getItemNameEditText().setText("milk");
		form.getItemTagEditText().setText("shop");
		form.getItemTagEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertFalse(dialog.isShowing());
		ArrayList<ToDoItem> items = new ToDoItem().allItemsInOrder();
		assertEquals(2, items.size());
		assertEquals("milk", items.get(1).getName());
		assertEquals("shop", items.get(1).getTag());
		assertEquals(3, list.getAdapter().getCount());
	}

	private static AppViewControllerActivity openToDoList() {
		AppResource res = (AppResource) RuntimeEnvironment.getApplication();
		res.resetApp();
		App app = res.getApp(new HashMap<String, String>());
		app.getNav(new HashMap<String, String>());
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("type", "toDoList");
		attrs.put("id", "30020");
		return AppRunner.openViewWith("5020", Block.getBlockWithAttributes(attrs));
	}

}
