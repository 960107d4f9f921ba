/*
 * Action sheet block that reads its cancel-button flag, title and prompt from expanded attributes
 * and uses ActionSheetSetting for its settings; DialogBlock reuses all of this under another type.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.settings.ActionSheetSetting;
import com.veldato.oxygen.oxygenlive.util.Util;

public class ActionSheetBlock extends Block {

	@Override
	public String getType() {
		return Block.ACTION_SHEET;
	}

	@Override
	public Class getSettingClass() {
		return ActionSheetSetting.class;
	}

	public boolean hasCancelButton() {
		return Util.getBool(expandKey("cancelButton"));
	}

	public String getTitle() {
		return Util.blankIfNull(expandKey("title"));
	}

	public String getPrompt() {
		return Util.blankIfNull(expandKey("prompt"));
	}
}
