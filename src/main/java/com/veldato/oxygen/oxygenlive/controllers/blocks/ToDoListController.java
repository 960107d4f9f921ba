/*
 * Shows to-do items in a list whose last row is an "Add Item..." text row. Tapping that row opens
 * an edit dialog for a new item, and tapping an item row opens a dialog with Check, Edit, Delete
 * and Cancel buttons. refreshResults loads mItems, and the adapter maps its rows to that list
 * index for index. The click listener records currentPosition and isAddItemRow, and the option
 * buttons and saveItem later read them. getListView must run before the adapter draws its last
 * row, because that is where the dialogs and the add row are built.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ToDoListBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.other.ToDoItem;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ToDoItemEditView;

import java.util.ArrayList;

/** {@link AbstractListController} for {@link ToDoListBlock}. */
public class ToDoListController extends AbstractListController {

   /**
    * Dialog ids passed to the superclass showDialog together with the matching Dialog.
    */
   private static final int DIALOG_ADD = 100;
   private static final int DIALOG_OPTION = 101;

   /**
    * View ids given to the option dialog buttons and matched in optionDialogButtonListener's
    * switch.
    */
   private static final int CHECK_ID = 1;
   private static final int EDIT_ID = 2;
   private static final int DELETE_ID = 3;
   private static final int CANCEL_ID = 4;

   private static final String CHECK = "Check";
   private static final String EDIT = "Edit";
   private static final String DELETE = "Delete";
   private static final String CANCEL = "Cancel";

   // make sure this value does not conflict with list item positions
   private static final int ADD_VIEW_ID = 1000000;

   /**
    * Index into mItems of the row last tapped or toggled; Check, Edit, Delete and editing saves
    * all act on it.
    */
   private int currentPosition;
   /**
    * True when the edit dialog was opened from the add row, so saveItem creates a new item instead
    * of overwriting mItems at currentPosition.
    */
   private boolean isAddItemRow = false;
   private ArrayList<ToDoItem> mItems;
   /**
    * The "Add Item..." row, built once per getListView call and returned by the adapter as the
    * last row.
    */
   private TextView textView;
   private ToDoItemEditView toDoItemEditView;
   private Dialog addItemDialog;
   private ToDoListBlock mBlock;
   private FontSpec itemFontSpec;
   private FontSpec tagFontSpec;
   private Dialog optionDialog;

   private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView textBox, int actionId, KeyEvent event) {
         boolean retVal = false;
         // Only the Done action is handled; any other action returns false so the default editor
         // handling still runs.
         if (actionId == EditorInfo.IME_ACTION_DONE) {
            Util.dismissKeyboard(textBox);
            addItemDialog.dismiss();
            saveItem();
            retVal = true;
         }
         return retVal;
      }
   };

   private OnClickListener optionDialogButtonListener = new OnClickListener() {

      @Override
      public void onClick(View view) {
         switch (view.getId()) {
            case CHECK_ID:
               // Passing -1 keeps the currentPosition set by the item click, and false defers the
               // redraw to refreshView below, after the dialog closes.
               toggleItemCheck(false, -1);
               optionDialog.cancel();
               refreshView();
               break;
            case EDIT_ID:
               optionDialog.cancel();
               // The editor already holds this row's name and tag from the item click, and
               // isAddItemRow is false, so Done overwrites the existing item.
               showDialog(mContext, DIALOG_ADD, addItemDialog);
               toDoItemEditView.getItemNameEditText().requestFocus();
               toDoItemEditView.showKeyboard();
               refreshView();
               break;
            case DELETE_ID:
               // Deletes the item from storage and from mItems; later rows shift down by one
               // index.
               ToDoItem item = mItems.get(currentPosition);
               item.delete();
               mItems.remove(currentPosition);
               optionDialog.cancel();
               refreshView();
               break;
            case CANCEL_ID:
               optionDialog.cancel();
               break;
            default:
               break;
         }
      }
   };

   private OnItemClickListener onItemClickededListener = new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView parent, View v, int position, long id) {

         if (v.getClass().equals(TextView.class)) {
            isAddItemRow = true;
            showDialog(mContext, DIALOG_ADD, addItemDialog);
            toDoItemEditView.getItemNameEditText().requestFocus();
            toDoItemEditView.showKeyboard();
            // Clears the fields so text from an item opened earlier does not carry over into the
            // new item.
            toDoItemEditView.setItemName("");
            toDoItemEditView.setItemTag("");
         } else {
            isAddItemRow = false;
            currentPosition = position;
            showDialog(mContext, DIALOG_OPTION, optionDialog);
            // Cell child 0 is the vertical text column, holding the name view and then the tag
            // view (see createDisplay); for example, tapping position 2 sets currentPosition to 2
            // and fills the editor with row 2's text.
            LinearLayout itemView = (LinearLayout) v;
            LinearLayout textView = (LinearLayout) itemView.getChildAt(0);
            toDoItemEditView.setItemName(((TextView) textView.getChildAt(0)).getText().toString());
            toDoItemEditView.setItemTag(((TextView) textView.getChildAt(1)).getText().toString());
         }
      }
   };

   public ToDoListController(Block block) {
      super(block);
      mBlock = (ToDoListBlock) block;
      itemFontSpec = mBlock.getItemFontSpec();
      tagFontSpec = mBlock.getTagFontSpec();
   }

   /*
    * (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#getListView()
    */

   @Override
   protected ListView getListView() {
      // The listener, both dialogs and the add row are rebuilt on every call; without this step
      // the adapter would return a null textView for its last row.
      ListView listView = super.getListView();
      listView.setOnItemClickListener(onItemClickededListener);
      initializeDialogBoxes();
      initializeAddItemTextBox();

      return listView;
   }

   /*
    * (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController#getBlockClass()
    */

   @Override
   public Class getBlockClass() {
      return ToDoListBlock.class;
   }

   /*
    * (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#getListAdapter()
    */

   @Override
   protected ListAdapter getListAdapter() {
      return new ToDoListAdapter();
   }

   /*
    * (non-Javadoc)
    * @see
    * com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#refreshAdapter(android
    * .widget.ListAdapter)
    */

   @Override
   protected void refreshAdapter(ListAdapter adapter) {
      ((ToDoListAdapter) adapter).notifyDataSetChanged();
   }

   /*
    * (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#getEmptyResultFontSpec()
    */

   @Override
   protected FontSpec getEmptyResultFontSpec() {
      return new FontSpec(null);
   }

   /*
    * (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#getEmptyResultText(
    * )
    */

   @Override
   protected String getEmptyResultText() {
      return "";
   }

   /*
    * (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#isEmptyList()
    */

   @Override
   protected boolean isEmptyList() {
      // The list always holds its "Add Item..." row, so it is never empty.
      return false;
   }

   /*
    * (non-Javadoc)
    * @see com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#refreshResults()
    */

   @Override
   protected void refreshResults() {
      // Replaces mItems with a fresh ordered list, so any stored currentPosition now indexes this
      // new list.
      mItems = new ToDoItem().allItemsInOrder();
   }

   private void initializeAddItemTextBox() {
      textView = createTextView(null, R.style.Theme_DefaultTextAppearance);
      textView.setPadding(5, 0, 0, 0);
      // -12345 marks "no colour found"; the default text appearance then keeps its own colour.
      int textColor = -12345;
      // Row height starts from a scaled 12. Each missing font spec doubles the running total, and
      // each present one adds its font height. If the base is 24 and both specs are null, the
      // height is 48 and then 96; with an item font height of 20 and no tag spec, it is 44 and
      // then 88.
      int buffer = AppResource.getInstance().getScaledDimension(12);
      if (itemFontSpec == null) {
         buffer = buffer + buffer;
      } else {
         buffer = buffer + Util.calculateFontHeight(itemFontSpec);
         textColor = itemFontSpec.getColor();
      }
      if (tagFontSpec == null) {
         buffer = buffer + buffer;
      } else {
         buffer = buffer + Util.calculateFontHeight(tagFontSpec);
         // The item colour takes priority and the tag colour is used only when no item colour was
         // set.
         if (textColor == -12345) {
            textColor = tagFontSpec.getColor();
         }
      }
      if (textColor != -12345) {
         textView.setTextColor(textColor);
      }
      textView.setHeight(buffer);
      textView.setText("Add Item...");
      textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      // getView uses this id to spot a recycled convertView that is the add row and must not be
      // cast to a cell.
      textView.setId(ADD_VIEW_ID);
   }

   private void initializeDialogBoxes() {
      toDoItemEditView = new ToDoItemEditView(mContext);
      // Pressing Done in either field closes the dialog and saves.
      toDoItemEditView.getItemNameEditText().setOnEditorActionListener(onEditorActionListener);
      toDoItemEditView.getItemTagEditText().setOnEditorActionListener(onEditorActionListener);

      addItemDialog = new Dialog(mContext);
      addItemDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      addItemDialog.setContentView(toDoItemEditView);
      addItemDialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      addItemDialog.getWindow().setLayout(getMaxButtonWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

      LinearLayout buttonLayout = new LinearLayout(mContext);
      buttonLayout.setPadding(10, 10, 10, 5);
      buttonLayout.setGravity(Gravity.CENTER);
      buttonLayout.setOrientation(LinearLayout.VERTICAL);
      // Buttons are added in Check, Edit, Delete, Cancel order, and each one's id selects its case
      // in optionDialogButtonListener.
      buttonLayout.addView(getDefaultDialogButton(CHECK, CHECK_ID));
      buttonLayout.addView(getDefaultDialogButton(EDIT, EDIT_ID));
      buttonLayout.addView(getDefaultDialogButton(DELETE, DELETE_ID));
      buttonLayout.addView(getDefaultDialogButton(CANCEL, CANCEL_ID));
      optionDialog = new Dialog(mContext);
      optionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      optionDialog.setContentView(buttonLayout);
      optionDialog.getWindow().setLayout(getMaxButtonWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
   }

   private Button getDefaultDialogButton(String label, int id) {
      Button button = new Button(mContext);
      button.setTextAppearance(mContext, R.style.Theme_DialogButtons);
      button.setText(label);
      button.setId(id);
      button.setOnClickListener(optionDialogButtonListener);
      return button;
   }

   private TextView createTextView(FontSpec fontSpec, int textAppearances) {
      TextView view = new TextView(mContext);
      if (fontSpec != null) {
         view.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
         // A colour of 0 is treated as unset and falls back to black.
         view.setTextColor(fontSpec.getColor() == 0 ? Color.BLACK : fontSpec.getColor());
         view.setTextSize(fontSpec.getPointSize());
      } else {
         // The style is applied only when no FontSpec is given, so a FontSpec fully overrides it.
         view.setTextAppearance(mContext, textAppearances);
      }
      return view;
   }

   private boolean saveItem() {
      ToDoItem item;
      boolean retVal = false;

      // Saves only when the trimmed name or the trimmed tag is non-empty, but stores the untrimmed
      // text; if both are blank, nothing is saved and false is returned.
      if (!TextUtils.isEmpty(toDoItemEditView.getItemName().trim())
            || !TextUtils.isEmpty(toDoItemEditView.getItemTag().trim())) {
         if (isAddItemRow) {
            item = new ToDoItem();
         } else {
            item = mItems.get(currentPosition);
         }
         item.setName(toDoItemEditView.getItemName());
         item.setTag(toDoItemEditView.getItemTag());
         item.save();
         if (isAddItemRow) {
            // A new item is appended to the end of mItems after it has been saved.
            mItems.add(item);
         }
         // Returns true only when the list view exists and refresh ran.
         if (mListView != null) {
            retVal = true;
            refresh();
         }
      }
      return retVal;
   }

   private void toggleItemCheck(boolean refreshView, int position) {
      // -1 keeps the current selection, while a checkbox click passes its row index.
      if (position > -1) {
         currentPosition = position;
      }
      ToDoItem item = mItems.get(currentPosition);
      // Flips the checked state and persists it at once; a redraw happens only when refreshView is
      // true.
      item.setIsCheck(!item.isChecked());
      item.save();
      if (refreshView) {
         refreshView();
      }
   }

   private class ToDoListItemCell extends LinearLayout {

      private TextView itemView;
      private TextView tagView;
      private CheckBox ckBox;

      /**
       * Lays out a horizontal row: the name and tag column on the left and a checkbox on the
       * right.
       */
      public ToDoListItemCell() {
         super(ToDoListController.this.mContext);
         // set the list cell's layout parameters
         this.setOrientation(HORIZONTAL);
         this.setPadding(5, 0, 3, 0);

         createDisplay();
      }

      private void createDisplay() {
         itemView = createTextView(itemFontSpec, R.style.Theme_ToDoList_ItemTextAppearance);
         tagView = createTextView(tagFontSpec, R.style.Theme_ToDoList_TagTextAppearance);
         LinearLayout textView = new LinearLayout(mContext);
         textView.setOrientation(LinearLayout.VERTICAL);
         textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
         textView.addView(itemView);
         textView.addView(tagView);
         // Zero width with weight 1.0 lets the text column take all the width the checkbox leaves.
         this.addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f));
         ckBox = new CheckBox(mContext);
         this.addView(ckBox);
      }

      public void updateDisplay(int position) {
         ToDoItem item = mItems.get(position);
         itemView.setText(item.getName());
         tagView.setText(item.getTag());
         ckBox.setChecked(item.isChecked());
         // The checkbox id carries the row position, and its click handler passes that id to
         // toggleItemCheck.
         ckBox.setId(position);
         // Keeping the checkbox unfocusable lets taps on the rest of the row still reach the
         // list's item click listener.
         ckBox.setFocusable(false);
         // A new listener is set on each bind because recycled cells are shown at different
         // positions.
         ckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View ckBox) {
               toggleItemCheck(true, ckBox.getId());
            }
         });
      }
   }

   private class ToDoListAdapter extends BaseAdapter {

      @Override
      public int getCount() {
         // for the add item text box
         return mItems.size() + 1;
      }

      @Override
      public Object getItem(int position) {
         return mItems.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View retVal;

         // The last position always shows the shared add row instead of a cell.
         if (position == getCount() - 1) {
            retVal = textView;
         } else {
            ToDoListItemCell cell;
            // A recycled view may be the add row TextView, which is not a cell, so a new cell is
            // built for it.
            if (convertView == null || convertView.getId() == ADD_VIEW_ID) {
               cell = new ToDoListItemCell();
            } else {
               cell = (ToDoListItemCell) convertView;
            }
            cell.updateDisplay(position);
            retVal = cell;
         }

         return retVal;
      }

   }

}
