/*
 * Reads the publisher id and ad spot for a block with type identifier "jumptapAd", each expanded
 * and passed through blankIfNull. Its default height is 50 passed through getScaledDimension.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.util.Util;

public class JumptapAdBlock extends Block {

	@Override
	public String getType()
	{
		return "jumptapAd";
	}
	
	@Override
	public Class getSettingClass()
	{
		return null;
	}
	
	@Override
	public int getDefaultHeight()
	{
		return AppResource.getInstance().getScaledDimension(50);
	}
	
	public String getPublisherID()
	{
		return Util.blankIfNull(expandKey("publisherId"));
	}
	
	public String getAdSpot()
	{
		return Util.blankIfNull(expandKey("adSpot"));
	}
}
