/*
 * Button row block that uses ButtonRowSetting for its settings and takes its margins, spacing and
 * vibration flag from expanded attributes.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.settings.ButtonRowSetting;
import com.veldato.oxygen.oxygenlive.util.Util;

public class ButtonRowBlock extends Block {

	@Override
	public String getType() {
		return Block.BUTTON_ROW;
	}

	@Override
	public Class getSettingClass() {
		return ButtonRowSetting.class;
	}

	@Override
	public int getDefaultHeight() {
		// Fixed at 44 scaled units, ignoring flexibleHeight.
		return AppResource.getInstance().getScaledDimension(44);
	}

	public int getVerticalMargin() {
		return Util.zeroIfNotValid(expandKey("verticalMargin"));
	}

	public int getHorizontalMargin() {
		return Util.zeroIfNotValid(expandKey("horizontalMargin"));
	}

	public int getButtonSpacing() {
		String buttonSpacing = expandKey("buttonSpacing");
		// "Even" in any casing yields the sentinel -1. Other values go through zeroIfNotValid and,
		// unlike heights, are not scaled.
		return buttonSpacing != null && "Even".equalsIgnoreCase(buttonSpacing) ? -1
				: Util.zeroIfNotValid(buttonSpacing);
	}

	public boolean vibrateOnSelect() {
		return Util.getBool(expandKey("vibrateOnSelect"));
	}
}
