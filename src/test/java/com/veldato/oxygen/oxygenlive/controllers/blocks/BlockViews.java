package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.UpdateMgr;

import java.util.ArrayList;

/** The block tests' app.xml: the bundled data source 1350, the given blocks, and view 5100 holding them. */
final class BlockViews {

	static final String SHOWS = "<dataSource id='1350' name='OL Shows Android'><table name='show' puk='id'>"
			+ "<field name='id'/><field name='showname'/><field name='titlebar'/><field name='logopath'/></table>"
			+ "<table name='event' puk='id'><field name='id'/><field name='showid'/><field name='starttime'/></table></dataSource>";

	/** Installs the bundled database as a new install does, then opens view 5100 of the blocks and segments given. */
	static AppViewControllerActivity open(String blocks, String top, String middle) throws Exception {
		UpdateMgr.getInstance().updateVersion();
		AppViewControllerActivity activity = AppRunner.openView("<app id='523' name='OxygenLive' version='1.0' build='1' xv='1'>"
				+ "<nav sections='0'/>" + SHOWS + blocks + "<view id='5100' name='Blocks'><segment anchor='top'>" + top
				+ "</segment><segment anchor='middle'>" + middle + "</segment><segment anchor='bottom'/></view></app>", "5100");
		AppRunner.settle();
		return activity;
	}

	/** The view that the activity's last view_change opened, or null. */
	static String switchedTo(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getStringExtra("view");
	}

	/** The texts drawn under v, depth first. */
	static ArrayList<String> texts(View v, ArrayList<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
