/*
 * Reads the attributes of a block with type identifier "favoritesList" on top of ListBlockBase,
 * and it has no settings class. Each getter expands one attribute key through the inherited
 * expandKey. The headline, disclosure-indicator, font and data-source-path getters replace the
 * base versions.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

public class FavoriteListBlockOld extends ListBlockBase
{

    @Override
    public String getType()
    {
        return "favoritesList";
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

    @Override
    public String getHeadline()
    {
        // Unlike the base getter, the expanded headline is parsed as a DataSourcePath, and only
        // its column, passed through blankIfNull, is returned.
        return Util.blankIfNull(new DataSourcePath(expandKey("headline")).getColumn());
    }

    @Override
    public boolean hasDisclosureIndicators()
    {
        return Util.getBool(expandKey("disclosureIndicators"));
    }

    @Override
    public FontSpec getFontSpec()
    {
        return new FontSpec(expandKey("font"));
    }

    @Override
    public ArrayList<String> getDataSourcePaths()
    {
        ArrayList<String> paths = super.getDataSourcePaths();
        // The raw, unexpanded dataSource value is appended to the parent's list with no check.
        paths.add(mAttributesMap.get("dataSource"));
        return paths;
    }

}
