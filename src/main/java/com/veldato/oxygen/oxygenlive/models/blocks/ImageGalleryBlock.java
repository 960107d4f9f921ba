/*
 * Reads a gallery block's feed path, image and interstitial ad settings, all by expanding
 * attribute keys. Its type identifier is "imageGallery", and it has no settings class.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

public class ImageGalleryBlock extends AbstractGalleryBlock {

	@Override
	public String getType()
	{
		return "imageGallery";
	}
	
	@Override
	public Class getSettingClass()
	{
		return null;
	}
	
	public DataSourcePath getFeed()
	{
		return new DataSourcePath(expandKey("dataSource"));
	}

	public String getImage()
	{
		return expandKey("image");
	}
	
	public boolean showsInterstitialAds()
	{
		return Util.getBool( expandKey("showInterstitialAds") );
	}
	
	public int getAdFrequency()
	{
		// zeroIfNotValid turns the expanded adFrequency into an int. The app id below is returned
		// without blankIfNull, unlike the publisher and target ids.
		return Util.zeroIfNotValid( expandKey("adFrequency") );
	}
	
	public String getAdAppId()
	{
		return expandKey("appId");
	}
	
	public String getPublisherId()
	{
		return Util.blankIfNull(expandKey("publisherId"));
	}
	
	public String getTargetId()
	{
		return Util.blankIfNull(expandKey("targetId"));
	}
}
