/*
 * Builds a horizontal row of image buttons, one for each setting whose image loads, and sends taps
 * back to that setting. getViewLayout adds up the loaded images' widths to work out spacing, then
 * applies the block's margins and background. The click listener looks a setting up in the block's
 * settings list by the button's id, so that list must keep the same order between building and
 * tapping. A setting whose image fails to load gets no button and takes no space.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ButtonRowBlock;
import com.veldato.oxygen.oxygenlive.models.other.settings.ButtonRowSetting;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;
import java.util.LinkedList;

public class ButtonRowController extends BlockViewController {

	/**
	 * Kept from getViewLayout so the click listener can vibrate and hand events to settings with
	 * it.
	 */
	AppViewControllerActivity context;
	/**
	 * Typed copy of the superclass block field, so ButtonRowBlock getters need no cast.
	 */
	ButtonRowBlock block;

	public ButtonRowController(Block block) {
		super(block);
		this.block = (ButtonRowBlock) block;
	}

	public Class getBlockClass() {
		return ButtonRowBlock.class;
	}

	public View getViewLayout(AppViewControllerActivity context) {
		this.context = context;

		// Stays null until an image loads, so with no loadable images this returns null and the
		// base getView skips query setup.
		LinearLayout linearLayout = null;
		int imageWidth = 0;

		ArrayList<Setting> settings = this.block.getSettings();
		LinkedList<ImageButton> imageButtonList = new LinkedList<ImageButton>();
		// Each button's view id is its setting's index, which the click handler looks up.
		for (Setting setting : settings) {
			Bitmap buttonImage = AppImage.getImageWithPath(((ButtonRowSetting) setting).getImage());
			if (buttonImage != null) {
				imageWidth += buttonImage.getWidth();

				if (linearLayout == null) {
					linearLayout = new LinearLayout(context);
				}

				StateListDrawable sLD = AppImage.getStateListDrawable(context, buttonImage,
				        ((ButtonRowSetting) setting).getImage());

				ImageButton imageButton = new ImageButton(context);
				imageButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				imageButton.setImageDrawable(sLD);
				// indexOf finds the first equal entry, so equal settings in the list would share
				// that first index.
				imageButton.setId(settings.indexOf(setting));
				imageButton.setOnClickListener(onClickListener);
				imageButton.setPadding(0, 0, 0, 0);
				imageButtonList.add(imageButton);
			}
		}

		if (linearLayout != null) {
			int spacing = this.block.getButtonSpacing();

			// A negative spacing means spread the buttons evenly over buttons+1 gaps. Example: width
			// 320, margin 10, images 200 wide in total gives free 100; with 2 buttons spacing is
			// 100/3 = 33. The first button is padded on both sides.
			if (spacing < 0) {
				// Clamped to zero when images plus margins are wider than the screen, leaving no
				// gap.
				int freeSpace = Math.max(AppResource.getInstance().getWidth() - (block.getHorizontalMargin() * 2)
				        - imageWidth, 0);

				spacing = Math.max(freeSpace / (imageButtonList.size() + 1), 0);
				boolean firstPadded = false;

				for (ImageButton imageButton : imageButtonList) {
					if (firstPadded == false) {
						firstPadded = true;
						imageButton.setPadding(spacing, 0, spacing, 0);
					} else {
						imageButton.setPadding(0, 0, spacing, 0);
					}
					linearLayout.addView(imageButton);
				}
			} else {
				// Fixed spacing pads the right of every button but the last; three buttons with
				// spacing 8 get 8, 8 and 0.
				int index = 0;
				int count = imageButtonList.size();

				for (ImageButton imageButton : imageButtonList) {
					index++;

					if (index != count) {
						imageButton.setPadding(0, 0, spacing, 0);
					} else {
						imageButton.setPadding(0, 0, 0, 0);
					}
					linearLayout.addView(imageButton);
				}
			}

			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setPadding(block.getHorizontalMargin(), block.getVerticalMargin(), block.getHorizontalMargin(),
			        block.getVerticalMargin());
			linearLayout.setGravity(Gravity.CENTER);
			// The result is ignored; with no fill color or image the row keeps its default
			// background.
			setLayoutBackground(context, linearLayout, block);
		}

		return linearLayout;
	}

	/**
	 * Executes an event on the button's setting..
	 */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// VIBRATE!!
			if (block.vibrateOnSelect()) {
				Util.vibrate(context);
			}

			// Execute the event
			Setting setting = block.getSettings().get(v.getId());
			setting.handleEvent(context, "tap");
		}
	};

    /**
     * Left empty because the row is built only from settings, and query results never change it.
     */
    public void refreshView() { }

}
