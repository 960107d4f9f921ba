/*
 * Describes a "thumbnails" block that arranges images from a data source in rows. Every getter
 * reads the raw attribute map directly instead of going through expandKey. getDataSourcePaths adds
 * this block's dataSource to the paths the superclass reports.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

/**
 * A Class for Blocks with "type==thumbnails"
 */
public class ThumbnailsBlock extends Block {
	
	@Override
	public String getType() {
		return "thumbnails";
	}

    @Override
    public Class getSettingClass() {
        return null;
    }

	public DataSourcePath getDataSource() {
		return new DataSourcePath(mAttributesMap.get("dataSource"));
	}

	/**
	 * imageSource=
	 */
	public String getImageSource() {
		return mAttributesMap.get("imageSource");
	}

	/**
	 *  aspectRatio=
	 */
	public String getAspectRatio() {
		return mAttributesMap.get("aspectRatio");
	}

	/**
	 * 	margin=spacing between thumbnails
	 */
	public int getMargin() {
		return Util.zeroIfNotValid(mAttributesMap.get("margin"));
	}

	/**
	 * imageAcross=number of images per row (at least 1)
	 */
	public int getImageAcross() {
		// Values below 1 are raised to 1, so a row always holds at least one image. For example,
		// "0" gives 1, while "3" stays 3.
		return Math.max(Util.zeroIfNotValid(mAttributesMap.get("imageAcross")), 1);
	}
	
	@Override
	public ArrayList<String> getDataSourcePaths(){
		ArrayList<String> paths =  super.getDataSourcePaths();
		// Appended after the superclass paths, so this block's own source comes last.
		paths.add(mAttributesMap.get("dataSource"));
		return paths;
	}
}
