/*
 * Reads ad settings for a block with type identifier "googleAd": a network choice, a DoubleClick
 * key name and three AdSense values, each fetched by expanding an attribute key. It has no
 * settings class, and its default height is 50 passed through getScaledDimension.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.util.Util;

public class GoogleAdBlock extends Block
{

    private static final String DOUBLE_CLICK_KEYNAME = "doubleClickKeyname";
    private static final String NETWORK = "network";
    private static final String DOUBLE_CLICK = "DoubleClick";

    @Override
    public String getType()
    {
        return "googleAd";
    }

    @Override
    public Class getSettingClass()
    {
        return null;
    }

    @Override
    public int getDefaultHeight()
    {
        return AppResource.getInstance().getScaledDimension(50);
    }

    public boolean isDoubleClickAd()
    {
        // The comparison ignores case, so "doubleclick" or "DOUBLECLICK" also counts as a
        // DoubleClick ad.
        return Util.blankIfNull(expandKey(NETWORK)).equalsIgnoreCase(DOUBLE_CLICK);
    }

    public String getDoubleClickKeyname()
    {
        return expandKey(DOUBLE_CLICK_KEYNAME);
    }

    public String getAdSenseAppName()
    {
        return expandKey("adSenseAppName");
    }

    public String getAdSenseCompanyName()
    {
        return expandKey("adSenseCompanyName");
    }

    public String getAdSenseClientId()
    {
        return expandKey("adSenseClientId");
    }

}
