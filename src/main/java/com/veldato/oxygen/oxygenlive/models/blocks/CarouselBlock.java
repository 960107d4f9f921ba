/*
 * Carousel gallery block with no settings class. It reads its feed, image source, loading image,
 * sizes and auto-scroll flag from expanded attributes and inherits caption handling from
 * AbstractGalleryBlock.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

public class CarouselBlock extends AbstractGalleryBlock {

	@Override
	public String getType() {
		return Block.CAROUSEL;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	/**
	 * Wraps the same dataSource attribute that getDataSourcePaths appends in raw form.
	 */
	public DataSourcePath getDataSource() {
		return new DataSourcePath(expandKey("dataSource"));
	}

	public String getImageSource() {
		return Util.blankIfNull(expandKey("imageSource"));
	}

	public String getLoadingImage() {
		return Util.blankIfNull(expandKey("loadingImage"));
	}

	/**
	 * Crop and gravity are returned as expanded, without the blank substitution applied to the
	 * loading image.
	 */
	public String getLoadingImageCrop() {
		return expandKey("loadingImageCrop");
	}

	public String getLoadingImageGravity() {
		return expandKey("loadingImageGravity");
	}

	/**
	 * The image width is scaled through AppResource; the margins and spacing below are returned
	 * unscaled.
	 */
	public int getImageWidth() {
		return AppResource.getInstance().getScaledDimension(
				Util.zeroIfNotValid(expandKey("imageWidth")));
	}

	public int getTopMargin() {
		return Util.zeroIfNotValid(expandKey("topMargin"));
	}

	public int getBottomMargin() {
		return Util.zeroIfNotValid(expandKey("bottomMargin"));
	}

	public int getLeftMargin() {
		return Util.zeroIfNotValid(expandKey("leftMargin"));
	}

	public int getRightMargin() {
		return Util.zeroIfNotValid(expandKey("rightMargin"));
	}

	public int getImageSpacing() {
		return Util.zeroIfNotValid(expandKey("imageSpacing"));
	}

	public boolean getAutoScroll() {
		// Reads the all-lowercase key "autoscroll".
		return Util.getBool(expandKey("autoscroll"));
	}

}
