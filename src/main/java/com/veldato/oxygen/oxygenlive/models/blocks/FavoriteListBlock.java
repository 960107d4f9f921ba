package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.models.other.settings.ListSetting;

import java.util.ArrayList;

/**
 * List block of type "favoritesList2", kept apart from FavoriteListBlockOld's "favoritesList". It
 * reports no data source paths.
 */
public class FavoriteListBlock extends ListBlock
{

    @Override
    public String getType()
    {
        return "favoritesList2";
    }

    @Override
    public Class getSettingClass()
    {
        return ListSetting.class;
    }

    @Override
    public ArrayList<String> getDataSourcePaths()
    {
        // Intentionally return an empty list instead of the data source paths
        // the parent class ListBlock would provide.
        return new ArrayList<>();
    }

}
