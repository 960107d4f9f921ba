package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.other.settings.PickerSetting;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

/**
 * A Class for Blocks with "type==picker"
 */
public class PickerBlock extends ListBlockBase {
	
	@Override
	public String getType() {
		return "picker";
	}

	@Override
	public Class getSettingClass() {
		return PickerSetting.class;
	}

	/**
	 * dataSource=
	 */
	public DataSourcePath getFeed() {
		// Wraps the expanded dataSource even when the key is absent, so DataSourcePath may receive
		// null.
		return new DataSourcePath( expandKey("dataSource"));
	}

	/**
	 * showHeading=BOOL [true to use the items headline as a heading instead of an item]
	 */
	public boolean getShowsHeading() {
		return Util.getBool(expandKey("showHeading"));
	}

	 /**
     * Font for list items
     * font=font to use for text, supports things like:
     * "14", "14 bold", "14 italic", etc.
     */
	@Override
	public FontSpec getHeadlineFontSpec() {
		// Unlike the font getters that check for null first, this always builds a FontSpec, even
		// when font is absent.
		return new FontSpec(expandKey("font"));
	}

	 /**
     * heading font
     * headingFont=
     */
	public FontSpec getHeadingFontSpec() {
		// Always builds a FontSpec, even when headingFont is absent.
		return new FontSpec(expandKey("headingFont"));
	}

	/**
     * Background colour for heading
     * headingFillColor
     */
    public int getHeadingFillColor() {
        return Util.parseColor(expandKey("headingFillColor"));
    }
    
	/**
     * Title for reset button
     * resetButtonTitle=
     */
	public String getResetButtonTitle() {
		return expandKey("resetButtonTitle");
	}


	@Override
	public ArrayList<String> getDataSourcePaths(){
		// Appends to the superclass list, so that list must accept additions.
		ArrayList<String> paths =  super.getDataSourcePaths();
		// Adds the raw attribute rather than the expandKey result, with no null check.
		paths.add(mAttributesMap.get("dataSource"));
		return paths;
	}
}
