package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.app.AlertDialog;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * Shows the expanded prompt in an alert with an OK button.
 */
public class ShowAlertScript extends Script {
	private static final int DIALOG_ALERT = 400;

	@Override
	public String getType() {
		return "alert";
	}

	private String getPrompt() {
		return Util.blankIfNull(expandKey("prompt"));
	}

	/**
	 * EventHandler.addEvent tags an alert anywhere in a list that holds a switch, including one
	 * placed before the switch, so that it shows on the new view. A tagged alert is therefore
	 * always queued, whether or not the switch has run yet.
	 */
	@Override
	public boolean handlePostSwitchView(boolean alreadyHandledViewSwitch) {
		if (getAttribute(POST_SWITCH_VIEW) != null) {
			AppResource.getInstance().addPostSwitchViewScript(this);
			return true;
		}
		return false;
	}

	@Override
	public boolean exec(Activity context) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage(getPrompt())
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.create();
		showDialog(context, DIALOG_ALERT, dialog);
		return true;
	}
}
