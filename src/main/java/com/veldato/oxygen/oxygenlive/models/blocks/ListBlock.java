/*
 * Reads the display settings of a list block with type identifier "list", whose settings class is
 * ListSetting. Each getter expands one attribute key through the inherited expandKey and converts
 * it: sizes go through zeroIfNotValid and some also through getScaledDimension, colors through
 * parseColor, flags through getBool, and many image names through blankIfNull. The has and Exists
 * checks instead read the raw mAttributesMap value, so presence is decided before expansion, while
 * the matching getters return the expanded value. getDataSourcePaths adds the raw dataSource to
 * the inherited list.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.other.settings.ListSetting;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

public class ListBlock extends Block {

    @Override
    public String getType() {
        return "list";
    }

    @Override
    public Class getSettingClass() {
        return ListSetting.class;
    }

    public DataSourcePath getFeed() {
        // dataSource is read raw, without expandKey, and is the same string that
        // getDataSourcePaths appends.
        return new DataSourcePath(mAttributesMap.get("dataSource"));
    }

    public int getRowHeight() {
        int rowHeight = Util.zeroIfNotValid(expandKey("rowHeight"));
        // A height of 0 skips the scaling call and is returned as 0; any other value, such as 44,
        // is returned as getScaledDimension(44).
        return rowHeight == 0 ? 0 : AppResource.getInstance().getScaledDimension(rowHeight);
    }

    public String getRowBackgroundImage() {
        return expandKey("rowBackgroundImage");
    }

    public String getRowBackgroundImageCrop() {
        return expandKey("rowBackgroundImageCrop");
    }

    public String getRowBackgroundImageGravity() {
        return expandKey("rowBackgroundImageGravity");
    }

    public int getRowSeparatorColor() {
        return Util.parseColor(expandKey("rowSeparatorColor"));
    }

    /**
     * This method and getImageMargin return the parsed value unscaled, while the row height and
     * the image sizes go through getScaledDimension.
     */
    public int getInterItemHeight() {
        return Util.zeroIfNotValid(expandKey("interItemHeight"));
    }

    /**
     * The parsed value is scaled even when it is 0, unlike getRowHeight, which returns 0 without
     * calling getScaledDimension.
     */
    public int getImageHeight() {
        return AppResource.getInstance().getScaledDimension(
                Util.zeroIfNotValid(expandKey("imageHeight")));
    }

    public int getImageMargin() {
        return Util.zeroIfNotValid(expandKey("imageMargin"));
    }

    /**
     * Tests the raw leftOverlayImage attribute with TextUtils.isEmpty, so null and "" both count
     * as absent; the value is not expanded first.
     */
    public boolean hasLeftOverlayImage() {
        return !TextUtils.isEmpty(mAttributesMap.get("leftOverlayImage"));
    }

    public String getLeftOverlayImage() {
        return Util.blankIfNull(expandKey("leftOverlayImage"));
    }

    /**
     * Most crop and gravity getters return expandKey's result directly, with no blankIfNull step,
     * unlike the image getters beside them.
     */
    public String getLeftOverlayImageCrop() {
        return expandKey("leftOverlayImageCrop");
    }

    public String getLeftOverlayImageGravity() {
        return expandKey("leftOverlayImageGravity");
    }

    public String getLeftImage() {
        return Util.blankIfNull(expandKey("leftImage"));
    }

    public String getLeftLoadingImage() {
        return Util.blankIfNull(expandKey("leftLoadingImage"));
    }

    public String getLeftLoadingImageCrop() {
        return expandKey("leftLoadingImageCrop");
    }

    public String getLeftLoadingImageGravity() {
        return expandKey("leftLoadingImageGravity");
    }

    public String getLeftPlaceHolderImage() {
        return Util.blankIfNull(expandKey("leftPlaceholderImage"));
    }

    public String getLeftPlaceholderImageCrop() {
        return expandKey("leftPlaceholderImageCrop");
    }

    public String getLeftPlaceholderImageGravity() {
        return expandKey("leftPlaceholderImageGravity");
    }

    public int getLeftImageWidth() {
        return AppResource.getInstance().getScaledDimension(
                Util.zeroIfNotValid(expandKey("leftImageWidth")));
    }

    public String getRightImage() {
        return Util.blankIfNull(expandKey("rightImage"));
    }

    public String getRightLoadingImage() {
        return Util.blankIfNull(expandKey("rightLoadingImage"));
    }

    public String getRightLoadingImageCrop() {
        return expandKey("rightLoadingImageCrop");
    }

    public String getRightLoadingImageGravity() {
        return expandKey("rightLoadingImageGravity");
    }

    public int getRightImageWidth() {
        return AppResource.getInstance().getScaledDimension(
                Util.zeroIfNotValid(expandKey("rightImageWidth")));
    }

    /**
     * Checks the raw leftImage attribute, not the expanded value that getLeftImage returns, for a
     * length above zero after blankIfNull.
     */
    public boolean hasLeftImages() {
        return Util.blankIfNull(mAttributesMap.get("leftImage")).length() > 0;
    }

    public boolean hasRightImages() {
        return Util.blankIfNull(mAttributesMap.get("rightImage")).length() > 0;
    }

    public boolean hasDisclosureIndicators() {
        return Util.getBool(expandKey("disclosureIndicators"));
    }

    public String getDisclosureIndicatorImage() {
        return Util.blankIfNull(expandKey("disclosureIndicatorImage"));
    }

    /**
     * These disclosure crop and gravity values do go through blankIfNull, unlike the row, overlay,
     * loading and more-item ones.
     */
    public String getDisclosureIndicatorImageCrop() {
        return Util.blankIfNull(expandKey("disclosureIndicatorImageCrop"));
    }

    public String getDisclosureIndicatorImageGravity() {
        return Util.blankIfNull(expandKey("disclosureIndicatorImageGravity"));
    }

    public String getEmptyResultText() {
        return Util.blankIfNull(expandKey("emptyResultText"));
    }

    public FontSpec getEmptyResultFontSpec() {
        String fontSpec = expandKey("emptyResultFont");
        // Returns null when the expanded emptyResultFont is null, so callers must check; otherwise
        // a FontSpec is built from it.
        return fontSpec != null ? new FontSpec(fontSpec) : null;
    }

    @Override
    public ArrayList<String> getDataSourcePaths() {
        ArrayList<String> paths = super.getDataSourcePaths();
        // Appends the raw dataSource value to the parent's list with no check, so whatever
        // mAttributesMap holds for that key is added.
        paths.add(mAttributesMap.get("dataSource"));
        return paths;
    }

    /**
     * As in hasLeftOverlayImage, presence is tested on the raw topItemBlock attribute, while
     * getTopItemBlockId returns the expanded value.
     */
    public boolean topItemBlockExists() {
        return !TextUtils.isEmpty(mAttributesMap.get("topItemBlock"));
    }

    public String getTopItemBlockId() {
        return expandKey("topItemBlock");
    }

    public int getTopItemBlockHeight() {
        // The parsed height is always passed to getScaledDimension, even when it is 0.
        return AppResource.getInstance().getScaledDimension(
                Util.zeroIfNotValid(expandKey("topItemBlockHeight")));
    }

    public boolean bottomItemBlockExists() {
        return !TextUtils.isEmpty(mAttributesMap.get("bottomItemBlock"));
    }

    public String getBottomItemBlockId() {
        return expandKey("bottomItemBlock");
    }

    public int getBottomItemBlockHeight() {
        return AppResource.getInstance().getScaledDimension(
                Util.zeroIfNotValid(expandKey("bottomItemBlockHeight")));
    }

    public boolean isAnchorToBottom() {
        return Util.getBool(expandKey("anchorToBottom"));
    }

    public String getMoreItemImage() {
        return expandKey("moreItemImage");
    }

    public String getMoreItemImageCrop() {
        return expandKey("moreItemImageCrop");
    }

    public String getMoreItemImageGravity() {
        return expandKey("moreItemImageGravity");
    }

}
