/*
 * Reads the attributes of a block with type identifier "formattedList", and it has no settings
 * class. Most getters expand one attribute key through the inherited expandKey and convert the
 * result. getDataSourcePaths extends the inherited list with the raw dataSource attribute.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.util.Template;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

public class FormattedListBlock extends Block
{

    @Override
    public Class getSettingClass()
    {
        return null;
    }

    @Override
    public String getType()
    {
        return "formattedList";
    }

    public DataSourcePath getFeed()
    {
        return new DataSourcePath(expandKey("dataSource"));
    }

    public int getListItemHeight()
    {
        // The parsed height is returned unscaled, unlike ListBlockBase.getListItemHeight.
        return Util.zeroIfNotValid(expandKey("listItemHeight"));
    }

    public String getMarkUp()
    {
        // Markup is read with getValueForKey rather than expandKey, then run through
        // Template.expand.
        return Template.expand(getValueForKey("markup"));
    }

    public boolean hasDisclosureIndicators()
    {
        return Util.getBool(expandKey("disclosureIndicators"));
    }

    public String getDisclosureIndicatorImage()
    {
        return Util.blankIfNull(expandKey("disclosureIndicatorImage"));
    }

    public int getItemSeparatorStyle()
    {
        // The match is case-sensitive: only the exact text "None" gives 0, and any other value,
        // such as "none", gives 1.
        return Util.blankIfNull(expandKey("itemSeparatorStyle")).equals("None") ? 0 : 1;
    }

    @Override
    public ArrayList<String> getDataSourcePaths()
    {
        ArrayList<String> paths = super.getDataSourcePaths();
        paths.add(mAttributesMap.get("dataSource"));
        return paths;
    }

}
