/*
 * Shared caption and data-source accessors for gallery-style blocks such as CarouselBlock; caption
 * getters read expanded attributes, while getDataSourcePaths extends the base list.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

public abstract class AbstractGalleryBlock extends Block {

	@Override
	public Class getSettingClass() {
		return null;
	}

	/**
	 * True only for a non-empty raw caption whose expanded captionPosition is not exactly "None";
	 * the check is case-sensitive.
	 */
	public boolean hasCaptions() {
		String caption = mAttributesMap.get("caption");
		if (caption != null && caption.length() != 0 && !("None".equals(getCaptionPosition()))) {
			return true;
		}

		return false;
	}

	public String getCaption() {
		return Util.blankIfNull(expandKey("caption"));
	}

	public String getCaptionPosition() {
		return Util.blankIfNull(expandKey("captionPosition"));
	}

	public FontSpec getCaptionFontSpec() {
		String font = expandKey("captionFont");
		return font != null ? new FontSpec(font) : null;
	}

	public int getCaptionBackgroundColor() {
		return Util.parseColor(expandKey("captionBackgroundColor"));
	}

	public boolean tapToHideShowCaption() {
		return Util.getBool(expandKey("tapToHideShowCaption"));
	}

	@Override
	public ArrayList<String> getDataSourcePaths() {

		ArrayList<String> paths = super.getDataSourcePaths();

		// Appends the raw, unexpanded dataSource value; an absent attribute adds null to the list.
		paths.add(mAttributesMap.get("dataSource"));

		return paths;
	}
}
