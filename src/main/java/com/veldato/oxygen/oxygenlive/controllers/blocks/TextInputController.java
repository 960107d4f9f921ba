/*
 * Shows a single-line EditText in a FrameLayout and writes the entered text into DictMgr under the
 * block's result key. Enter, D-pad center and the IME Done action all go through handleEvent. It
 * either stores non-empty text, sends the block "done" and hides the keyboard, or shows an alert
 * when the box is empty. Losing focus also stores the text, even empty text, but sends no event.
 * getViewLayout must run before refreshView, which moves focus to the box when the block asks for
 * the keyboard.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.TextInputBlock;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * ViewController for TextInputBlocks.<br/>
 * An TextInputController object manages a single text input box.<br/>
 * The contents of the box are stored in the dictionary under the block's result key.
 */
public class TextInputController extends BlockViewController {
    /**
     * The dialog id passed to showDialog for the empty-input alert.
     */
    private static final int DIALOG_ALERT = 500;
    private TextInputBlock mBlock;
    private AppViewControllerActivity mContext;
    private EditText textBox;

    public TextInputController(Block block) {
        super(block);
        mBlock = (TextInputBlock) block;
    }

    @Override
    public Class getBlockClass() {
        return TextInputBlock.class;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        mContext = context;

        textBox = new EditText(context);

        textBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textBox.setSingleLine();

        textBox.setMaxHeight(getDefaultTextBoxTextHeight());

        // This placeholder hint is replaced later by the prompt when the prompt is non-empty.
        textBox.setHint(mBlock.getPlaceHolder());

        //if numeric keypad flag set, then use it!
        if (mBlock.hasNumericKeyboard())
            textBox.setInputType(InputType.TYPE_CLASS_NUMBER);

        //check for max length, do the magic if needed
        int maxLength = ((TextInputBlock) block).getMaximumLength();
        // A length of 0 or less means no limit; otherwise LengthFilter rejects characters beyond
        // maxLength.
        if (maxLength > 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            textBox.setFilters(FilterArray);
        }

        // enter or d-pad center submits the text
        textBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View textBox, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one key press triggers handleEvent once. Its
                // result decides whether the key is consumed, so empty input leaves the key to
                // default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
                    return handleEvent((TextView) textBox);
                return false;
            }
        });

        textBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View textBox, boolean gainFocus) {
                // Gaining focus from any source, including refreshView, opens the keyboard.
                if (gainFocus) {
                    Util.showKeyboard(textBox);
                } else {
                    Util.dismissKeyboard(textBox);
                    // Stores the text on every focus loss, even when it is empty.
                    DictMgr.getInstance().setDictValue(mBlock.getResultKey(), ((TextView) textBox).getText().toString());
                }
            }
        });

        textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textBox, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return handleEvent(textBox);
                }

                // Any other editor action returns false and falls through to default handling.
                return false;
            }
        });

        // A non-empty prompt overrides the placeholder hint set earlier.
        if (mBlock.getPrompt().length() > 0) {
            textBox.setHint(mBlock.getPrompt());
        }

        FrameLayout layout = new FrameLayout(context);
        setLayoutBackground(context, layout, mBlock);

        // The box fills the width and has the default text box height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, getDefaultTextBoxHeight());
        layout.addView(textBox, params);
        return layout;
    }

    @Override
    public void refreshView() {
        if (mBlock.showsKeyboard()) {
            // Gaining focus triggers the focus listener, which shows the keyboard.
            textBox.requestFocus();
            textBox.requestFocusFromTouch();
        }
    }

    private boolean handleEvent(final TextView textBox) {

        boolean success;
        // An empty box, such as "", shows the alert and returns false, so nothing is stored and no
        // event is sent.
        if (textBox.getText().length() > 0) {
            // The value is stored before "done" is sent, so anything that reacts to the event can
            // read the new text from the dictionary.
            DictMgr.getInstance().setDictValue(mBlock.getResultKey(), textBox.getText().toString());
            mBlock.handleEvent(mContext, "done");
            Util.dismissKeyboard(textBox);

            success = true;
        } else {
            // The OK button closes the dialog and also hides the keyboard.
            AlertDialog alert = new AlertDialog.Builder(mContext).setMessage("Please input some text.").setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Util.dismissKeyboard(textBox);
                }
            }).create();
            showDialog(mContext, DIALOG_ALERT, alert);
            success = false;
        }

        return success;
    }
}
