package com.veldato.oxygen.oxygenlive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;

/**
 * BitmapUtil class handles operations relating to Bitmap and images.
 */
public final class BitmapUtil {

    /** Log tag */
    private static final String CLASS_TAG = BitmapUtil.class.getSimpleName();

    /** IO Buffer for bitmap conversions */
    public static final int IO_BUFFER_SIZE = 4 * 1024;


    /**
     * Get a bitmap object from an assets folder path.
     *
     * @param assetName The path contained in the assets folder.
     * @return The resulting {@link Bitmap} if conversion was successful, or null.
     */
    public static Bitmap getBitmapFromAsset(final String assetName) {
        if (TextUtils.isEmpty(assetName)) return null;

        int counter = 0;
        Bitmap stockBitmap = null;
        // Up to two attempts; an Exception or an OutOfMemoryError each use one, and after the
        // second failure the method returns null.
        do {
            BufferedInputStream inStream = null;
            try {
                inStream = new BufferedInputStream(
                        AppResource.getInstance().getResources().getAssets().open(assetName),
                        IO_BUFFER_SIZE);
                final BitmapFactory.Options opt = new BitmapFactory.Options();
                final byte[] byteArrayForBitmap = new byte[IO_BUFFER_SIZE];
                // Gives the decoder a 4 KB scratch buffer.
                opt.inTempStorage = byteArrayForBitmap;
                stockBitmap = BitmapFactory.decodeStream(inStream, null, opt);
                // At scale 1.0 the decoded bitmap is returned unscaled.
                if (AppResource.getInstance().getScale() == 1.0f) {
                    return stockBitmap;
                }
                final Bitmap resultBitmap = BitmapUtil.resizeBitmap(stockBitmap,
                        AppResource.getInstance().getScaledDimension(stockBitmap.getWidth()),
                        AppResource.getInstance().getScaledDimension(stockBitmap.getHeight()));
                // When a scaled copy replaces the original, the original's pixel memory is
                // released here.
                if (resultBitmap != stockBitmap) stockBitmap.recycle();
                return resultBitmap;
            } catch (final Exception e) {
                LogMgr.error(CLASS_TAG, "Exception getting asset: " + e.toString());
                counter++;
            } catch (final OutOfMemoryError e) {
                // Asks for a collection before the retry so the second decode has a better chance
                // of finding memory.
                System.gc();
                LogMgr.error(CLASS_TAG, "PATH: " + assetName + " Stacktrace: " + e.toString());
                counter++;
            } finally {
                // Runs on every exit, including the early returns, so the asset stream is closed
                // whether decoding succeeded or not.
                BitmapUtil.closeStream(inStream);
            }
        } while (counter < 2);
        return null;
    }

    /**
     * Attempts to closes the input stream.
     *
     * @param inStream The {@link Closeable} to close.
     */
    public static void closeStream(final Closeable inStream) {
        if (inStream != null) {
            try {
                inStream.close();
            } catch (final IOException e) {
                LogMgr.error(CLASS_TAG, e);
            }
        }
    }

    /**
     * Will resize a {@link Bitmap} to the new given proportions.
     *
     * @param bitmap    The {@link Bitmap} to resize.
     * @param newWidth  The new desired width.
     * @param newHeight The new desired height.
     * @return The resulting {@link Bitmap} object.
     */
    public static final Bitmap resizeBitmap(final Bitmap bitmap,
                                            final int newWidth,
                                            final int newHeight) {
        // Filtering is on, so scaling smooths pixels instead of picking nearest ones.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Get the default loading animation.
     *
     * @param context The context of the caller.
     *
     * @return The {@link AnimationDrawable}.
     */
    public static AnimationDrawable getDefaultLoadingImage(final Context context) {
        final ImageView temp = new ImageView(context);
        temp.setImageResource(R.drawable.loadingimage);
        // The cast fails unless the resource is an animation drawable.
        final AnimationDrawable loadingAnimation = (AnimationDrawable) temp.getDrawable();
        loadingAnimation.setBounds(0, 0, 32, 32);
        temp.removeCallbacks(null);
        return loadingAnimation;
    }

    /**
     * Get an animation drawable from a given file path string.
     *
     * @param imageNamesPath The image path with the required format in the string.
     * @return The resulting {@link AnimationDrawable} object, or null if the path is null
     * or contains no frame duration.
     */
    public static AnimationDrawable getAnimationDrawableFromPath(final String imageNamesPath) {
        if (imageNamesPath == null) return null;

        // Expected format is "a;b;c:0.5": frame paths split by ";", then the last ":" followed by
        // a duration in seconds.
        final int index = imageNamesPath.lastIndexOf(":");
        if (index <= -1) return null;

        // A non-numeric duration throws NumberFormatException here instead of returning null.
        final float frameDuration = Float.parseFloat(imageNamesPath.substring(index + 1, imageNamesPath.length()));
        // Seconds to milliseconds, truncated: 0.5 gives 500 ms and 0.0334 gives 33 ms.
        final int convertedFrameDuration = (int) (frameDuration * 1000);

        final AnimationDrawable animationDrawable = new AnimationDrawable();
        final String imageNames = imageNamesPath.substring(0, index);
        final String[] imageNamesArray = imageNames.split(";");

        for (final String path : imageNamesArray) {
            final BitmapDrawable bitmapDrawable = new BitmapDrawable(AppResource.getInstance().getResources(),
                    AppImage.getImageWithPath(path));
            bitmapDrawable.setGravity(Gravity.CENTER);
            // Every frame gets the same duration.
            animationDrawable.addFrame(bitmapDrawable, convertedFrameDuration);
        }

        if (animationDrawable.getNumberOfFrames() > 0) animationDrawable.setOneShot(false);

        return animationDrawable;
    }

    /**
     * Formats an image of any size to fit into a wallpaper correctly.
     *
     * @param context   The context of the caller.
     * @param oldBitmap The original {@link Bitmap} to format.
     * @return The resulting wallpaper formatted {@link Bitmap}. If the original
     * {@link Bitmap} has a witdth greater than the width of the the display, the original
     * {@link Bitmap} will be returned.
     */
    public static Bitmap formatForWallpaper(final Context context, final Bitmap oldBitmap) {
        final int width = oldBitmap.getWidth();
        final int height = oldBitmap.getHeight();

        // This returns the same instance, not a copy.
        if (width > AppResource.getInstance().getWidth()) return oldBitmap;

        // The result is three copies side by side, so 400x300 becomes 1200x300 with copies at x =
        // 0, 400 and 800.
        final Bitmap newBitmap = Bitmap.createBitmap(width * 3, height,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(oldBitmap, 0, 0, null);
        canvas.drawBitmap(oldBitmap, width, 0, null);
        canvas.drawBitmap(oldBitmap, width * 2, 0, null);

        return newBitmap;
    }
}
