package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==titleBar"
 */
public class TitleBarBlock extends Block {
	
	@Override
	public String getType() {
		return "titleBar";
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

	/**
     * type of the left button:
     * leftButtonStyle=
	 */
    public String getLeftButtonStyle() {
        // Text, style and image getters here go through blankIfNull, while the font getters return
        // null when their key is absent.
        return Util.blankIfNull(expandKey("leftButtonStyle"));
    }

    /**
     * type of the right button:
     * rightButtonStyle=
	 */
    public String getRightButtonStyle() {
        return Util.blankIfNull(expandKey("rightButtonStyle"));
    }
    
	/**
     * If this is specified then the icon with this identifier is
     * used for the title.
     * titleImage=icon identifier
     */
    public String getTitleImage() {
        // Title image and title text are returned independently; choosing between them is left to
        // the caller.
        return Util.blankIfNull(expandKey("titleImage"));
    }

    /**
     * titleText=
     */
    public String getTitleText() {
        return Util.blankIfNull(expandKey("titleText"));
    }

    /**
     * titleFont=font to use for the bar title, supports things like:
     * "14", "14 bold", "14 italic", etc.
     */
    public FontSpec getTitleFontSpec() {
        String font = expandKey("titleFont");
        // Null when titleFont is absent, leaving the caller to choose a font.
        return font != null ? new FontSpec(font) : null;
    }

    /**
     * subtitleText=
     */
    public String getSubTitleText() {
        return Util.blankIfNull(expandKey("subtitleText"));
    }
    
    /**
     * subtitleFont=font to use for the bar subtitle, supports things like:
     * "14", "14 bold", "14 italic", etc. 
     */
    public FontSpec getSubTitleFontSpec() {
        String font = expandKey("subtitleFont");
        // Null when subtitleFont is absent.
        return font != null ? new FontSpec(font) : null;
    }

    /**
     * leftButtonText=
     */
    public String getLeftButtonText() {
        return Util.blankIfNull(expandKey("leftButtonText"));
    }

    /**
     * leftButtonImage=icon identifier or a URL
     */
    public String getLeftButtonImage() {
        return Util.blankIfNull(expandKey("leftButtonImage"));
    }

    /**
     * rightButtonText=
     */
    public String getRightButtonText() {
        return Util.blankIfNull(expandKey("rightButtonText"));
    }

    /**
     * rightButtonImage=icon identifier or a URL
     */
    public String getRightButtonImage() {
        return Util.blankIfNull(expandKey("rightButtonImage"));
    }

	public DataSourcePath getFeed() {
		// Wraps the expanded dataSource even when absent.
		return new DataSourcePath(expandKey("dataSource"));
	}
	
}
