package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * Opens the mail composer with the recipients, subject and body filled in. When the composer
 * closes, AppViewControllerActivity.onActivityResult raises emailWindowClosed on the view.
 */
public class SendEmailScript extends Script {
	/**
	 * The request code that AppViewControllerActivity.onActivityResult maps to emailWindowClosed.
	 */
	public static final int REQUEST_EMAIL = 1234;

	@Override
	public String getType() {
		return "email";
	}

	/**
	 * Comma-separated addresses; none when empty.
	 */
	private String[] getTo() {
		String to = Util.blankIfNull(expandKey("to"));
		if (to.length() == 0) {
			return new String[0];
		}
		String[] addresses = to.split(",");
		for (int i = 0; i < addresses.length; i++) {
			addresses[i] = addresses[i].trim();
		}
		return addresses;
	}

	private String getSubject() {
		return Util.blankIfNull(expandKey("subject"));
	}

	private String getBody() {
		return Util.blankIfNull(expandKey("body"));
	}

	private boolean isHtml() {
		return Util.getBool(expandKey("html"));
	}

	@Override
	public boolean exec(Activity context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, getTo());
		intent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
		if (isHtml()) {
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getBody()));
		} else {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getBody());
		}
		// The chooser lets the user pick the mail program and avoids a crash where none is set
		// as the default.
		context.startActivityForResult(Intent.createChooser(intent, "Send email"), REQUEST_EMAIL);
		return true;
	}
}
