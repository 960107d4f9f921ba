package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==searchBar"
 */
public class SearchBarBlock extends Block {
	
	@Override
	public String getType() {
		return "searchBar";
	}

    @Override
    public Class getSettingClass() {
        return null;
    }

	@Override
	public int getDefaultHeight() {
		// Default height of 44, passed through getScaledDimension.
		return AppResource.getInstance().getScaledDimension(44);
	}

	public DataSourcePath getFeed() {
		// Wraps the expanded dataSource even when absent, so DataSourcePath may receive null.
		return new DataSourcePath( expandKey("dataSource"));
	}

	/**
	 * The text to be entered into the search bar
	 * text=
	 */
	public String getText() {
		// Text, placeholder and resultKey all pass through blankIfNull, unlike the feed above.
		return Util.blankIfNull(expandKey("text"));
	}

    /*
    * placeholder text placeholder=""
    */
    public String getPlaceHolder() {
        return Util.blankIfNull(expandKey("placeholder"));
    }

	/** resultKey=parameter to set with user input
	 */
	public String getResultKey() {
		return Util.blankIfNull(expandKey("resultKey"));
	}

	/**
	 * emptyInputAllowed=BOOL [true to allow an empty string to be used as a valid query]
	 */
	public boolean isEmptyInputAllowed() {
		// Read through Util.getBool, so an absent key gives the same result as an absent
		// showKeyboard.
		return Util.getBool(expandKey("emptyInputAllowed"));
	}

	/**
	 * showKeyboard=BOOL
	 */
	public boolean showsKeyboard() {
		return Util.getBool(expandKey("showKeyboard"));
	}
	

}
