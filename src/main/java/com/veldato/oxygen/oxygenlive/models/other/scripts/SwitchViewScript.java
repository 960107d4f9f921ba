package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.SplashScreen;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.AnimUtils;
import com.veldato.oxygen.oxygenlive.util.Constants;

/**
 * Opens a view in a new AppViewControllerActivity, or goes back to the previous one when the
 * view is "back".
 */
public class SwitchViewScript extends Script {
	private static final String CLASS_TAG = SwitchViewScript.class.getSimpleName();

	private static final String HISTORY_PUSH = "push";

	@Override
	public String getType() {
		return "view_change";
	}

	/**
	 * Raw, like the postSwitchView tag that EventHandler.addEvent copies from it.
	 */
	private String getView() {
		return getAttribute("view");
	}

	private String getTransition() {
		return expandKey("transition");
	}

	private boolean isPush() {
		return HISTORY_PUSH.equals(expandKey("history"));
	}

	/**
	 * Forward: with history "push" the current activity stays on the history stack; otherwise the
	 * history is cleared and the current activity finishes. The splash screen is never kept, so
	 * the launch switch to the first view always finishes it. Back: the current activity finishes
	 * and the previous one resumes, popping the history.
	 */
	@Override
	public boolean exec(Activity context) {
		String view = getView();
		if (TextUtils.isEmpty(view)) {
			LogMgr.error(CLASS_TAG, "view_change without a view");
			return false;
		}

		AppResource appResource = AppResource.getInstance();
		if (Constants.XML_VALUE_BACK.equalsIgnoreCase(view)) {
			appResource.setIsFromBackButton(true);
			context.getWindow().setWindowAnimations(AnimUtils.getTransitionResId(getTransition(), true));
			context.finish();
			return true;
		}

		Intent intent = new Intent(context, AppViewControllerActivity.class);
		intent.putExtra("view", view);
		intent.putExtra("transition", AnimUtils.getTransitionResId(getTransition(), false));

		boolean keepCurrent = isPush() && !(context instanceof SplashScreen);
		if (keepCurrent) {
			appResource.incrementHistoryStackCounter(context);
		} else {
			appResource.clearHistory();
		}
		context.startActivity(intent);
		if (!keepCurrent) {
			context.finish();
		}
		return true;
	}
}
