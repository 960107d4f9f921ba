/*
 * Reads the font, disclosure indicator, empty-result text and the name, latitude and longitude key
 * attributes for a block with type identifier "locationsList". It is built on TextListBlock and
 * has no settings class.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

public class LocationsListBlock extends TextListBlock {

	@Override
	public String getType()
	{
		return "locationsList";
	}
	
	@Override
	public Class getSettingClass()
	{
		return null;
	}
	
	
	public FontSpec getFontSpec()
	{
		String fontSpec = expandKey("font");
		// Returns null rather than a FontSpec when the expanded font is null;
		// getEmptyResultFontSpec follows the same pattern.
		return fontSpec != null ? new FontSpec(fontSpec) : null;
	}
	
	public boolean hasDisclosureIndicators()
	{
		return Util.getBool(expandKey("disclosureIndicators"));
	}
	
	public String getDisclosureIndicatorImage()
	{
		return Util.blankIfNull(expandKey("disclosureIndicatorImage"));
	}
	
	public String getNameKey()
	{
		// The three key getters return expandKey's result as is, without blankIfNull.
		return expandKey("nameKey");
	}
	
	public String getLatitudeKey()
	{
		return expandKey("latitudeKey");
	}
	
	public String getLongitudeKey()
	{
		return expandKey("longitudeKey");
	}
	
	public String getEmptyResultText()
	{
		return Util.blankIfNull(expandKey("emptyResultText"));
	}
	
	public FontSpec getEmptyResultFontSpec()
	{
		String fontSpec = expandKey("emptyResultFont");
		return fontSpec != null ? new FontSpec(fontSpec) : null;
	}
}
