/*
 * Chat display block that exposes its event code, chat type, comment limit, title and comment
 * fonts, and a scaled image width from expanded attributes.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

public class ChatDisplayBlock extends Block {

	@Override
	public String getType() {
		return Block.CHAT_DISPLAY;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	public String getEventCode() {
		return Util.blankIfNull(expandKey("eventCode"));
	}

	public String getChatType() {
		return Util.blankIfNull(expandKey("chatType"));
	}

	/**
	 * Fallback limit, used when maximumComments yields zero or less.
	 */
	private static int MAXIMUM_COMMENTS = 100;

	public int getMaximumComments() {
		// For example, "25" gives 25, while a result of 0 or -5 falls back to 100.
		int max = Util.zeroIfNotValid(expandKey("maximumComments"));
		return max > 0 ? max : MAXIMUM_COMMENTS;
	}

	public FontSpec getTitleFontSpec() {
		String font = expandKey("titleFont");
		// Null when titleFont is unset; commentFont below behaves the same way.
		return font != null ? new FontSpec(font) : null;
	}

	public FontSpec getCommentFontSpec() {
		String font = expandKey("commentFont");
		return font != null ? new FontSpec(font) : null;
	}

	public int getImageWidth() {
		return AppResource.getInstance().getScaledDimension(
				Util.zeroIfNotValid(expandKey("imageWidth")));
	}
}
