/*
 * Reads the markup, a navigation data source path and a player URL for a block with type
 * identifier "html", each by expanding one attribute key.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * Block for Rendering HTML
 */
public class HtmlBlock extends Block
{

    @Override
    public String getType()
    {
        return "html";
    }

    @Override
    public Class getSettingClass()
    {
        return null;
    }

    public String getMarkUp()
    {
        return Util.blankIfNull(expandKey("markup"));
    }

    public DataSourcePath getNavigationDataSource()
    {
        return new DataSourcePath(expandKey("navigationDataSource"));
    }

    public String getPlayerURL()
    {
        // The value comes from the attribute named "playerUrlKey" and is returned without
        // blankIfNull.
        return expandKey("playerUrlKey");
    }

}
