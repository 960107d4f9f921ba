package com.veldato.oxygen.oxygenlive.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.veldato.oxygen.oxygenlive.R;

/**
 * Lets the user edit the status text before it is posted. Post hands the text to the listener;
 * Cancel and the back key cancel the post.
 */
public class TwitterPostDialog extends Dialog {

	private final TwitterPostDialogListener mListener;
	private final EditText mEditText;

	public TwitterPostDialog(Context context, TwitterPostDialogListener listener) {
		super(context);
		mListener = listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_post);
		mEditText = (EditText) findViewById(R.id.twitter_edittext);

		findViewById(R.id.twitter_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.didFinishWithText(mEditText.getText().toString());
			}
		});
		findViewById(R.id.twitter_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.didCancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.didCancel();
			}
		});
	}

	/**
	 * Sets the status text the user edits.
	 */
	public void setTwitterTitleText(String text) {
		mEditText.setText(text);
	}

	public void showKeyboard() {
		mEditText.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
