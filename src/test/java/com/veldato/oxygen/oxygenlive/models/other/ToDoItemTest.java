package com.veldato.oxygen.oxygenlive.models.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.scripts.Script;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ToDoItemTest {

    @Before
    public void setUp() {
        // The app keeps its own databases under /data/data/<package>/databases.
        new File(AppResource.getDefaultDatabasePathForFile("")).mkdirs();
        for (ToDoItem old : new ToDoItem().allItemsInOrder()) {
            old.delete();
        }
    }

    @Test
    public void itemsAreAddedCheckedAndDeletedInOrder() throws Exception {
        HashMap<String, String> step = new HashMap<String, String>();
        step.put("action", "todo_add");
        step.put("text", "- eggs - milk");
        step.put("pattern", "- (\\w+)");
        step.put("tag", "shop");
        Script.getScriptWithDict(step).exec(null);

        // As ToDoListController: all items, oldest first.
        ArrayList<ToDoItem> items = new ToDoItem().allItemsInOrder();
        assertEquals(2, items.size());
        assertEquals("eggs", items.get(0).getName());
        assertEquals("milk", items.get(1).getName());
        assertEquals("shop", items.get(1).getTag());
        assertFalse(items.get(0).isChecked());

        // Toggling saves the whole row again: name and tag survive.
        ToDoItem eggs = items.get(0);
        eggs.setIsCheck(!eggs.isChecked());
        eggs.save();
        ToDoItem reloaded = new ToDoItem().allItemsInOrder().get(0);
        assertTrue(reloaded.isChecked());
        assertEquals("eggs", reloaded.getName());
        assertEquals("shop", reloaded.getTag());

        reloaded.delete();
        items = new ToDoItem().allItemsInOrder();
        assertEquals(1, items.size());
        assertEquals("milk", items.get(0).getName());
    }
}
