package com.veldato.oxygen.oxygenlive.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A settings row that shows its title and summary as text. Its dialogTitle holds the id of the
 * view that the row's click listener opens, so the row never pops a dialog of its own.
 */
public class TextViewPreference extends DialogPreference
{
  public TextViewPreference( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  @Override
  protected void onClick()
  {
    // The click listener set by Settings opens the view instead of the dialog.
  }
}
