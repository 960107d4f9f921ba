/*
 * Reads an image source, its crop and gravity values and a loading image for a block with type
 * identifier "image". Each value is returned as expandKey gives it, with no blankIfNull step, and
 * the block has no settings class.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

public class ImageBlock extends Block
{

    @Override
    public String getType()
    {
        return "image";
    }

    @Override
    public Class getSettingClass()
    {
        return null;
    }

    public String getImageSource()
    {
        return expandKey("imageSource");
    }

    public String getImageSourceCrop()
    {
        return expandKey("imageSourceCrop");
    }

    public String getImageSourceGravity()
    {
        return expandKey("imageSourceGravity");
    }

    public String getLoadingImage()
    {
        return expandKey("loadingImage");
    }

}
