/*
 * Date bar block that reads its past and future day limits, title font and a dictionary key from
 * expanded attributes, and has a fixed default height.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

public class DateBarBlock extends Block {

	@Override
	public String getType() {
		return Block.DATE_BAR;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	@Override
	public int getDefaultHeight() {
		// Fixed at 44 scaled units, ignoring flexibleHeight.
		return AppResource.getInstance().getScaledDimension(44);
	}

	public int getMaximumPastDays() {
		return Util.zeroIfNotValid(expandKey("maximumPastDays"));
	}

	public int getMaximumFutureDays() {
		return Util.zeroIfNotValid(expandKey("maximumFutureDays"));
	}

	public FontSpec getTitleFontSpec() {
		String font = expandKey("titleFont");
		// Null when titleFont is unset.
		return font != null ? new FontSpec(font) : null;
	}

	public String getDictionaryKey() {
		// Returned without blank substitution.
		return expandKey("dictionaryKey");
	}
}
