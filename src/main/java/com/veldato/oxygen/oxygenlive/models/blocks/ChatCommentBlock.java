/*
 * Chat comment block that exposes its event code, user name, picture, comment key and keyboard
 * flag as expanded attributes.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.util.Util;

public class ChatCommentBlock extends Block {

	@Override
	public String getType() {
		return Block.CHAT_COMMENT;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	public String getEventCode() {
		return Util.blankIfNull(expandKey("eventCode"));
	}

	public String getUserName() {
		// The attribute key is the lowercase "username", not "userName".
		return Util.blankIfNull(expandKey("username"));
	}

	public String getPicture() {
		return Util.blankIfNull(expandKey("picture"));
	}

	public boolean showsKeyboard() {
		return Util.getBool(expandKey("showKeyboard"));
	}

	public String getCommentKey() {
		return Util.blankIfNull(expandKey("commentKey"));
	}
}
