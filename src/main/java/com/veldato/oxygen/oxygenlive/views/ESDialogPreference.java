/*
 * Dialog preference whose constructor blanks the negative button text, so the dialog shows no
 * negative button.
 */
package com.veldato.oxygen.oxygenlive.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ESDialogPreference extends DialogPreference
{
  public ESDialogPreference( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    setNegativeButtonText( "" );
  }
}
