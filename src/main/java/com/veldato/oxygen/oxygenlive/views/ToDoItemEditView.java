package com.veldato.oxygen.oxygenlive.views;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The form of the to-do list's add/edit dialog: one field for the item name and one for its tag,
 * each closing with the Done key.
 */
public class ToDoItemEditView extends LinearLayout
{
  private final EditText mItemName;
  private final EditText mItemTag;

  public ToDoItemEditView( Context context )
  {
    super( context );
    setOrientation( VERTICAL );
    setPadding( 10, 10, 10, 10 );
    mItemName = createEditText( context, "Item" );
    mItemTag = createEditText( context, "Tag" );
    addView( mItemName );
    addView( mItemTag );
  }

  private static EditText createEditText( Context context, String hint )
  {
    EditText editText = new EditText( context );
    editText.setHint( hint );
    editText.setSingleLine( true );
    editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
    editText.setImeOptions( EditorInfo.IME_ACTION_DONE );
    editText.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
    return editText;
  }

  public EditText getItemNameEditText()
  {
    return mItemName;
  }

  public EditText getItemTagEditText()
  {
    return mItemTag;
  }

  /**
   * Opens the soft keyboard on the focused field, or on the name field when neither has focus.
   */
  public void showKeyboard()
  {
    View field = mItemTag.hasFocus() ? mItemTag : mItemName;
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
    imm.showSoftInput( field, InputMethodManager.SHOW_FORCED );
  }

  public void setItemName( String name )
  {
    mItemName.setText( name );
  }

  public void setItemTag( String tag )
  {
    mItemTag.setText( tag );
  }

  public String getItemName()
  {
    return mItemName.getText().toString();
  }

  public String getItemTag()
  {
    return mItemTag.getText().toString();
  }
}
