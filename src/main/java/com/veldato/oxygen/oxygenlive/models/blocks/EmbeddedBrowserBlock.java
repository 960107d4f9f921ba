/*
 * Embedded browser block whose only own attribute is its markup, read from the expanded "markup"
 * key.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.util.Util;

public class EmbeddedBrowserBlock extends Block {

	@Override
	public String getType() {
		return Block.EMBEDDED_BROWSER;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	public String getMarkUp() {
		return Util.blankIfNull(expandKey("markup"));
	}
}
