/*
 * Builds and shows a modal Dialog that offers each setting of an ActionSheetBlock as a button; a
 * tap sends a "tap" event to the matching setting and closes the dialog. With isDialog true it
 * adds a title when one is set, optional prompt text and a horizontal row of equally wide buttons.
 * Otherwise it shows an untitled vertical stack of full-width buttons. An optional Cancel button
 * comes last and makes the dialog cancelable. Each call replaces the shared dialog field, which
 * the click listeners read when tapped.
 */
package com.veldato.oxygen.oxygenlive.controllers.other;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController;
import com.veldato.oxygen.oxygenlive.models.blocks.ActionSheetBlock;
import com.veldato.oxygen.oxygenlive.models.other.settings.ActionSheetSetting;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.util.Util;

public class ActionSheetController {
	/**
	 * Id handed to Util.showDialog along with the dialog.
	 */
	private static final int DIALOG_ACTION_SHEET = 300;

	private ActionSheetBlock block;
	/**
	 * Overwritten on every showActionSheet call, so listeners cancel the most recently built
	 * dialog.
	 */
	private Dialog dialog;

	public ActionSheetController(ActionSheetBlock block) {
		this.block = block;
	}
	
	public void showActionSheet(final Activity context, boolean isDialog) {
		dialog = new Dialog(context);
		// Without a cancel button the dialog stays non-cancelable, so only a setting tap closes
		// it.
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(BlockViewController.getMaxButtonWidth(), LayoutParams.WRAP_CONTENT);
		
		LinearLayout prompt = null;
		LinearLayout buttonSection = new LinearLayout(context);
		buttonSection.setGravity(Gravity.CENTER);
		
		int paddingLarge = AppResource.getInstance().getScaledDimension(10);
		int paddingSmall = AppResource.getInstance().getScaledDimension(5);
		
		if (isDialog) {
			prompt = new LinearLayout(context);
			prompt.setOrientation(LinearLayout.VERTICAL);
			prompt.setGravity(Gravity.CENTER);
			prompt.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingSmall);
			buttonSection.setOrientation(LinearLayout.HORIZONTAL);
			
			// Both branches call requestFeature before setContentView runs at the end, as Android
			// requires.
			if (!TextUtils.isEmpty(block.getTitle()))
				dialog.setTitle(block.getTitle());
			else
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			if (!TextUtils.isEmpty(block.getPrompt())) {
				TextView prompt_txt = new TextView(context);
				prompt_txt.setGravity(Gravity.CENTER);
				prompt_txt.setTextAppearance(context, R.style.Theme_ActionSheetTextAppearance);
				prompt_txt.setText(block.getPrompt());
				// This bottom padding is 10 raw pixels, not a scaled dimension.
				prompt_txt.setPadding(0, 0, 0, 10);
				prompt.addView(prompt_txt);
			}
			prompt.addView(buttonSection);
		} else {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			buttonSection.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingSmall);
			buttonSection.setOrientation(LinearLayout.VERTICAL);
		}
		
		// Each button's view id equals its setting's index, so the third setting gets id 2.
		int i = 0;
		for (Setting setting : block.getSettings()) {
			Button btn = new Button(context);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rejects View.NO_ID and ids past the current list size; if the check fails,
					// the dialog stays open.
					if (v.getId() != -1 && v.getId() < block.getSettings().size()) {
						// Requires the context to be an AppViewControllerActivity, or the cast
						// throws.
						block.getSettings().get(v.getId()).handleEvent((AppViewControllerActivity)context, "tap");
						dialog.cancel();
					}
				}
			});
			btn.setTextAppearance(context, R.style.Theme_DialogButtons);
			// Every setting must be an ActionSheetSetting, or the cast throws.
			btn.setText(((ActionSheetSetting)setting).getCaption());
			btn.setId(i);
			i++;
			if (isDialog) {
				// Zero width with weight 1 splits the row evenly, so three buttons each get a
				// third.
				buttonSection.addView(btn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			} else {
				buttonSection.addView(btn, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		// The cancel button gets no id and only closes the dialog.
		if (block.hasCancelButton()) {
			dialog.setCancelable(true);
			Button cancelBtn = new Button(context);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			cancelBtn.setTextAppearance(context, R.style.Theme_DialogButtons);
			cancelBtn.setText("Cancel");
			if (isDialog) {
				buttonSection.addView(cancelBtn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			} else {
				buttonSection.addView(cancelBtn, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		
		// In dialog mode the prompt container wraps buttonSection, so it becomes the content.
		if (prompt == null)
			dialog.setContentView(buttonSection, new ViewGroup.LayoutParams(BlockViewController.getMaxButtonWidth(), LayoutParams.WRAP_CONTENT));
		else
			dialog.setContentView(prompt, new ViewGroup.LayoutParams(BlockViewController.getMaxButtonWidth(), LayoutParams.WRAP_CONTENT));

		Util.showDialog(context, DIALOG_ACTION_SHEET, dialog);

	}
}
