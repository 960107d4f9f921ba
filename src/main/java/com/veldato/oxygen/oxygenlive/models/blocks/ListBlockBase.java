/*
 * Supplies the getters shared by headline-style list blocks: item height, headline and sub-head
 * text with line limits and fonts, left and right images, disclosure indicators and empty-result
 * text. Each reads one attribute through the inherited expandKey. Subclasses such as
 * HeadlineListBlock and FavoriteListBlockOld add their type identifier and feed.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;

public abstract class ListBlockBase extends Block {

    public int getListItemHeight()
    {
        int itemHeight = Util.zeroIfNotValid(expandKey("listItemHeight"));
        // A height of 0 is returned as is; other heights are scaled, so 60 becomes
        // getScaledDimension(60).
        return itemHeight == 0 ? 0 : AppResource.getInstance().getScaledDimension(itemHeight);
    }

    public String getHeadline()
    {
        return Util.blankIfNull(expandKey("headline"));
    }

    public int getHeadlineMaximumLines()
    {
        // Any parsed value other than 0, such as 3, is returned unchanged, with no upper bound.
        int headlineMaxLines = Util.zeroIfNotValid(expandKey("headlineMaximumLines"));
        // default to 2 lines if not specified
        return headlineMaxLines == 0 ? 2 : headlineMaxLines;
    }

    public FontSpec getFontSpec()
    {
        // A FontSpec is built even from a null expanded value, unlike getEmptyResultFontSpec,
        // which returns null in that case.
        return new FontSpec(expandKey("font"));
    }

    public FontSpec getHeadlineFontSpec()
    {
        return new FontSpec(expandKey("headlineFont"));
    }

    public String getSubHead()
    {
        return Util.blankIfNull(expandKey("subHead"));
    }

    public int getSubHeadMaximumLines()
    {
        int subHeadMaxLines = Util.zeroIfNotValid(expandKey("subHeadMaximumLines"));
        // 2 lines if not specified
        return subHeadMaxLines == 0 ? 2 : subHeadMaxLines;
    }

    public FontSpec getSubHeadFontSpec()
    {
        return new FontSpec(expandKey("subHeadFont"));
    }

    public int getImageHeight()
    {
        return AppResource.getInstance().getScaledDimension(
                Util.zeroIfNotValid(expandKey("imageHeight")));
    }

    public String getLeftImage()
    {
        // The left image comes from the key "image", not "leftImage" as in ListBlock, and
        // hasLeftImages tests the same key.
        return Util.blankIfNull(expandKey("image"));
    }

    public String getPlaceHolderImage()
    {
        return Util.blankIfNull(expandKey("placeholderImage"));
    }

    public int getLeftImageWidth()
    {
        // The width comes from the key "imageWidth", and the parsed value is scaled even when it
        // is 0.
        return AppResource.getInstance().getScaledDimension(
                Util.zeroIfNotValid(expandKey("imageWidth")));
    }

    public String getRightImage()
    {
        return Util.blankIfNull(expandKey("rightImage"));
    }

    public int getRightImageWidth()
    {
        return AppResource.getInstance().getScaledDimension(
                Util.zeroIfNotValid(expandKey("rightImageWidth")));
    }

    public int getImageMargin()
    {
        return Util.zeroIfNotValid(expandKey("imageMargin"));
    }

    public boolean hasLeftImages()
    {
        // Tests the raw attribute, before expansion.
        return Util.blankIfNull(mAttributesMap.get("image")).length() > 0;
    }

    public boolean hasRightImages()
    {
        return Util.blankIfNull(mAttributesMap.get("rightImage")).length() > 0;
    }

    public boolean hasDisclosureIndicators()
    {
        return Util.getBool(expandKey("disclosureIndicators"));
    }

    public String getDisclosureIndicatorImage()
    {
        return Util.blankIfNull(expandKey("disclosureIndicatorImage"));
    }

    public String getEmptyResultText()
    {
        return Util.blankIfNull(expandKey("emptyResultText"));
    }

    public FontSpec getEmptyResultFontSpec()
    {
        String fontSpec = expandKey("emptyResultFont");
        return fontSpec != null ? new FontSpec(fontSpec) : null;
    }

}
