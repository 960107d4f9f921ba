package com.veldato.oxygen.oxygenlive.twitter;

/**
 * Outcome of the status post dialog.
 */
public interface TwitterPostDialogListener {

	void didCancel();

	void didFinishWithText(String text);

}
