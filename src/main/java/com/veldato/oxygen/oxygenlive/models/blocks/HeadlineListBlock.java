/*
 * Gives a block with type identifier "headlineList" the list getters of ListBlockBase plus a feed
 * path, and it has no settings class.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;

import java.util.ArrayList;

public class HeadlineListBlock extends ListBlockBase
{

    @Override
    public String getType()
    {
        return "headlineList";
    }

    @Override
    public Class getSettingClass()
    {
        return null;
    }

    public DataSourcePath getFeed()
    {
        // The path is built from the raw dataSource attribute without expandKey, the same value
        // that getDataSourcePaths appends.
        return new DataSourcePath(mAttributesMap.get("dataSource"));
    }

    @Override
    public ArrayList<String> getDataSourcePaths()
    {
        ArrayList<String> paths = super.getDataSourcePaths();
        paths.add(mAttributesMap.get("dataSource"));
        return paths;
    }

}
