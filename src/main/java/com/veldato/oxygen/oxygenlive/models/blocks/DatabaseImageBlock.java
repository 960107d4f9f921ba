/*
 * Image block with no settings class that takes a data-source path and an image source from
 * expanded attributes; the path object is built even when dataSource is unset.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

public class DatabaseImageBlock extends Block {

	@Override
	public String getType() {
		return Block.DATABASE_IMAGE;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	public DataSourcePath getDataSource() {
		return new DataSourcePath(expandKey("dataSource"));
	}

	public String getImageSource() {
		return Util.blankIfNull(expandKey("imageSource"));
	}
}
