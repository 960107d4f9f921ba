/*
 * Category list block built on ListBlockBase that takes its feed and category paths, disclosure
 * flag and font from expanded attributes.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

public class CategoryListBlock extends ListBlockBase {

	@Override
	public String getType() {
		return Block.CATEGORY_LIST;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	public DataSourcePath getFeed() {
		return new DataSourcePath(expandKey("dataSource"));
	}

	public DataSourcePath getCategory() {
		return new DataSourcePath(expandKey("category"));
	}

	@Override
	public boolean hasDisclosureIndicators() {
		return Util.getBool(expandKey("disclosureIndicators"));
	}

	@Override
	public FontSpec getFontSpec() {
		// Always builds a FontSpec, even when font is unset, unlike the null-returning font
		// getters in the other blocks.
		return new FontSpec(expandKey("font"));
	}
}
