/*
 * Reads map settings for a block with type identifier "map": center coordinates and visible
 * distance as floats, optional GPS and single-marker display, and points of interest. The points
 * come from a data source and have per-item field attributes and visible-count limits. Each getter
 * expands one attribute key, with numbers passed through zeroFloatIfNotValid or zeroIfNotValid and
 * flags through getBool.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

public class MapBlock extends Block {

	
	
	@Override
	public Class getSettingClass()
	{
		return null;
	}

	@Override
	public String getType()
	{
		return "map";
	}
	public float getCenterLatitude()
	{
		return Util.zeroFloatIfNotValid( expandKey("centerLatitude") );
	}
	
	public float getCenterLongitude()
	{
		return Util.zeroFloatIfNotValid( expandKey("centerLongitude") );
	}
	
	public float getMinimumVisibleMiles()
	{
		return Util.zeroFloatIfNotValid( expandKey("minimumVisibleMiles") );
	}
	
	public boolean getShowsGpsLocation()
	{
		// getBool turns the expanded showGpsLocation value into the flag. The GPS label and detail
		// below are returned without blankIfNull, unlike the marker texts.
		return Util.getBool( expandKey("showGpsLocation") );
	}
	
	public String getGpsLabel()
	{
		return expandKey("gpsLabel");
	}
	
	public String getGpsDetail()
	{
		return expandKey("gpsDetail");
	}
	
	public boolean getShowsMarker()
	{
		return Util.getBool( expandKey("showMarker") );
	}
	
	public float getMarkerLatitude()
	{
		return Util.zeroFloatIfNotValid( expandKey("markerLatitude") );
	}
	
	public float getMarkerLongitude()
	{
		return Util.zeroFloatIfNotValid( expandKey("markerLongitude") );
	}
	
	public String getMarkerLabel()
	{
		return Util.blankIfNull( expandKey("markerLabel" ) );
	}
	
	public String getMarkerDetail()
	{
		return Util.blankIfNull( expandKey("markerDetail" ) );
	}
	
	public String getMarkerImage()
	{
		return Util.blankIfNull( expandKey("markerImage" ) );
	}
	
	public boolean getShowsPOIs()
	{
		// The attribute keys are spelled "showPoIs", "minimumVisiblePoIs" and
		// "maximumVisiblePoIs", while the getter names spell POIs.
		return Util.getBool( expandKey("showPoIs") );
	}
	
	public int getMinimumVisiblePOIs()
	{
		return Util.zeroIfNotValid( expandKey("minimumVisiblePoIs") );
	}
	
	public int getMaximumVisiblePOIs()
	{
		return Util.zeroIfNotValid( expandKey("maximumVisiblePoIs") );
	}
	
	public DataSourcePath getPoiDataSource()
	{
		return new DataSourcePath( expandKey("poiDataSource") );
	}
	
	public String getPoiLatitude()
	{
		// POI latitude and longitude come back as strings, unlike the float center and marker
		// coordinates.
		return Util.blankIfNull( expandKey("poiLatitude") );
	}
	
	public String getPoiLongitude()
	{
		return Util.blankIfNull( expandKey("poiLongitude") );
	}
	
	public String getPoiLabel()
	{
		return Util.blankIfNull( expandKey("poiLabel") );
	}
	
	public String getPoiDetail()
	{
		return Util.blankIfNull( expandKey("poiDetail") );
	}
	
	public String getPoiImage()
	{
		return Util.blankIfNull( expandKey("poiImage") );
	}
	
	@Override
	public ArrayList<String> getDataSourcePaths()
    {
        ArrayList<String> paths = super.getDataSourcePaths();
		// Adds the raw poiDataSource, while getPoiDataSource builds its path from the expanded
		// value.
		paths.add( mAttributesMap.get("poiDataSource") );
        return paths;
    }
}
