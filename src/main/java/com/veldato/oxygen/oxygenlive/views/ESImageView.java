/*
 * Shows an image in an ImageView that comes from an http URL, a local image path, an animation
 * path or a plain colour. Network loads go through LoadUrlImageTask, which shares a static
 * soft-reference cache and a static queue across all views. Each view keeps the hash of the path
 * it last asked for as its tag, so a late download or a stale result is dropped unless it still
 * matches. A bitmap the view will later recycle is passed in as a copy, so the cached original
 * stays usable. Setting a display level picks between animation, placeholder, transparent and
 * image backgrounds.
 */
package com.veldato.oxygen.oxygenlive.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.HttpManager;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.BitmapUtil;
import com.veldato.oxygen.oxygenlive.util.ESLinkedList;
import com.veldato.oxygen.oxygenlive.util.KeyValueCache;
import com.veldato.oxygen.oxygenlive.util.ScalingBackgroundBitmapDrawable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ESImageView extends ImageView {
    private static final String CLASS_TAG = ESImageView.class.getSimpleName();
    /**
     * One transparent drawable shared by every instance; LEVEL_TRANSPARENT puts it in the
     * background.
     */
    private static final ColorDrawable mTransparent = new ColorDrawable(0);
    public final static int LEVEL_ANIMATION_HOLDER = 0;
    public final static int LEVEL_PLACE_HOLDER = 1;
    public final static int LEVEL_TRANSPARENT = 2;
    public final static int LEVEL_IMAGE = 3;
    public final static String USE_DEFAULT_LOADING_IMAGE = "default_loading_image";
    private final static int MAX_CACHED_IMAGES = 30;
    /**
     * Static, so every ESImageView shares the downloaded bitmaps, keyed by the full URL string.
     * SoftReference lets the runtime drop a bitmap under memory pressure, which is why each read
     * also checks get() for null.
     */
    private final static KeyValueCache<String, SoftReference<Bitmap>> URL_IMAGE_CACHE
            = new KeyValueCache<String, SoftReference<Bitmap>>(MAX_CACHED_IMAGES);
    private AnimationDrawable mAnimation;
    private Drawable mPlaceHolderImage;
    private ScalingBackgroundBitmapDrawable mScalingBitmapDrawable;
    private AppViewControllerActivity mContext;
    private boolean mIsAnimation;
    /**
     * Hash of the path last passed to setTag, or -1 for none; setImage and LoadUrlImageTask
     * compare results against it.
     */
    private int mHashCode;
    private String mImageGravity;
    private String mImageCrop;
    /**
     * Zero width or height means no target size: local images load at their own size and downloads
     * are not scaled down.
     */
    private int mCustomWidth = 0;
    private int mCustomHeight = 0;
    private boolean mIsImageSet = false;
    private boolean mAutoScaleDown = true;
    private boolean mAddToRecycleList = true;
    private boolean mHasGravity;
    private int mPosition;

    /**
     * Layout-inflation constructor; the cast means the view must be inflated by an
     * AppViewControllerActivity.
     */
    public ESImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize((AppViewControllerActivity) context, true);
    }

    public ESImageView(AppViewControllerActivity context) {
        this(context, true);
    }

    public ESImageView(AppViewControllerActivity context, boolean addToRecycleList) {
        super(context);
        initialize(context, addToRecycleList);
    }

    /**
     * Stores the activity and resets the tag to -1; when addToRecycleList is set, the activity
     * also keeps this view in its recycle list.
     */
    public void initialize(AppViewControllerActivity context, boolean addToRecycleList) {
        mContext = context;
        mHashCode = -1;
        mIsAnimation = false;
        mAddToRecycleList = addToRecycleList;
        if (addToRecycleList) {
            context.addESImageViewToRecycleList(this);
        }
    }

    public ESImageView(AppViewControllerActivity context, String pImagePath, String imageCrop, String imageGravity) {
        this(context, pImagePath, imageCrop, imageGravity, true);
    }

    public ESImageView(AppViewControllerActivity context, String pImagePath, String imageCrop, String imageGravity, boolean addToRecycleList) {
        this(context, addToRecycleList);
        setLoadingImagePath(pImagePath, imageCrop, imageGravity);
    }
    /**
     * Overloads rather than overrides View.setTag(Object). Null or empty input leaves the previous
     * hash in place.
     */
    public void setTag(String pTag) {
        if (pTag != null && pTag.length() > 0) {
            mHashCode = pTag.hashCode();
        }
    }
    /**
     * Returns the stored hash as a boxed Integer, never null, so callers compare it with equals
     * against a path's hashCode().
     */
    @Override
    public Object getTag() {
        return mHashCode;
    }
    public void clearCache() {
        URL_IMAGE_CACHE.clear();
    }

    public boolean isImageSet() {
        return mIsImageSet;
    }

    /**
     * Resetting the tag to -1 first means a download still running for this view no longer
     * matches, so setImage drops its bitmap.
     */
    public void recycle() {
        mHashCode = -1;
        setBackgroundDrawable(null);
        setImageDrawable(null);
        if (mScalingBitmapDrawable != null) {
            mScalingBitmapDrawable.recycleBitmap();
            mScalingBitmapDrawable = null;
        }

        // Uses an exact class check, so a placeholder of a subclass of
        // ScalingBackgroundBitmapDrawable is not recycled here.
        if (mPlaceHolderImage != null && mPlaceHolderImage.getClass().equals(ScalingBackgroundBitmapDrawable.class)) {
            ((ScalingBackgroundBitmapDrawable) mPlaceHolderImage).recycleBitmap();
        }
    }

    public void setLoadingImagePath(String pImagePath, String imageCrop, String imageGravity) {
        if (TextUtils.isEmpty(pImagePath)) {
            mPlaceHolderImage = new ColorDrawable(0);
            setLevel(ESImageView.LEVEL_PLACE_HOLDER);
        } else {
            if (pImagePath.indexOf("://") != -1) {  // load image from the network
                setImagePathAndDisplay(pImagePath, imageCrop, imageGravity);
            } else if (pImagePath.lastIndexOf(":") != -1 || pImagePath.equals(USE_DEFAULT_LOADING_IMAGE)) {
                // The animation and the placeholder are built once and reused; later paths of the
                // same kind are ignored while one exists.
                if (mAnimation == null) {
                    if (pImagePath.equals(USE_DEFAULT_LOADING_IMAGE)) {
                        mAnimation = BitmapUtil.getDefaultLoadingImage(mContext);
                    } else {
                        mAnimation = BitmapUtil.getAnimationDrawableFromPath(pImagePath);
                    }
                }

                if (mAnimation != null) {
                    setLevel(ESImageView.LEVEL_ANIMATION_HOLDER);
                }
            } else {
                if (mPlaceHolderImage == null) {
                    mPlaceHolderImage = new ScalingBackgroundBitmapDrawable(this, AppImage.getImageWithPath(pImagePath), imageCrop, imageGravity, false);
                }
                if (mPlaceHolderImage != null) {
                    setLevel(ESImageView.LEVEL_PLACE_HOLDER);
                }
            }
        }
    }

    public void disableAutoScale() {
        mAutoScaleDown = false;
    }

    public boolean isAutoScaleDown() {
        return mAutoScaleDown;
    }

    public boolean isAddToRecycleList() {
        return mAddToRecycleList;
    }

    public void setImagePathAndDisplay(String pImagePath, String imageCrop, String imageGravity) {
        setTag(pImagePath);
        setImagePath(pImagePath, imageCrop, imageGravity);
    }

    /**
     * Network paths go to the cache or downloader, and local paths are decoded at once. Colon
     * paths and the default-loading key fall back to setLoadingImagePath. An empty path does
     * nothing.
     */
    public void setImagePath(String pImagePath, String imageCrop, String imageGravity, boolean recycleIfLocalImage) {
        if (!TextUtils.isEmpty(pImagePath)) {
            mImageGravity = imageGravity;
            mImageCrop = imageCrop;
            mHasGravity = false;
            if (pImagePath.contains("://")) { // load image from the network
                // Gravity counts only when the crop is neither scale nor fill and the gravity
                // holds a compass letter. For example crop "crop", gravity "ne" sets it, so
                // getCustomWidth and getCustomHeight report 0 and the download is not scaled. In
                // that crop case imageGravity must not be null.
                if (!("scale".equalsIgnoreCase(imageCrop) || "fill".equalsIgnoreCase(imageCrop))
                        && (imageGravity.contains("n")
                        || imageGravity.contains("s")
                        || imageGravity.contains("e")
                        || imageGravity.contains("w"))) {
                    mHasGravity = true;
                }
                loadUrlImage(pImagePath);
            } else if ((pImagePath.lastIndexOf(":") == -1) && !(pImagePath.equals(USE_DEFAULT_LOADING_IMAGE))) {
                Bitmap pBitmap;
                // Both custom dimensions must be non-zero to load at a target size; with gravity
                // set, both read as 0.
                if (getCustomWidth() != 0 && getCustomHeight() != 0) {
                    pBitmap = AppImage.getImageWithPath(this, pImagePath, getCustomWidth(), getCustomHeight());
                } else {
                    pBitmap = AppImage.getImageWithPath(pImagePath);
                }

                if (pBitmap != null) {
                    //  Use a copy so that recycling it leaves the cached bitmap intact.
                    if (recycleIfLocalImage) {
                        pBitmap = pBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    }
                    // setImagePath does not set the tag itself; setImage shows the bitmap only if
                    // the tag already equals this path's hash, as setImagePathAndDisplay arranges.
                    setImage(pImagePath, pBitmap, imageCrop, imageGravity);

                    // Registers with the activity again because this bitmap is now a private copy
                    // it may recycle.
                    if (recycleIfLocalImage && mContext != null) {
                        mContext.addESImageViewToRecycleList(this);
                    }
                }
            } else {
                setLoadingImagePath(pImagePath, imageCrop, imageGravity);
            }
        }
    }

    public void setImagePath(String pImagePath, String imageCrop, String imageGravity) {
        setImagePath(pImagePath,imageCrop,imageGravity,true);
    }

    /**
     * Shows the bitmap only when the tag still matches the path's hash. Otherwise the bitmap is
     * recycled when this view owns its bitmaps, so callers pass a copy whenever the bitmap also
     * sits in the cache.
     */
    public void setImage(String pImagePath, Bitmap pBitmap, String imageCrop, String imageGravity) {
        if (pBitmap != null && getTag() != null && getTag().equals(pImagePath.hashCode())) {
            ScalingBackgroundBitmapDrawable bitmapDrawable = new ScalingBackgroundBitmapDrawable(this, pBitmap, imageCrop, imageGravity, mAddToRecycleList);
            setBackgroundDrawable(bitmapDrawable);
            mIsAnimation = false;
            mIsImageSet = true;
            // The previous drawable is detached, and its bitmap is freed if owned, only after the
            // new background is in place.
            if (mScalingBitmapDrawable != null) {
                mScalingBitmapDrawable.setCallback(null); // removes reference to this view so the drawable can be garbage collected
                if (mAddToRecycleList) {
                    mScalingBitmapDrawable.recycleBitmap();
                }
            }
            mScalingBitmapDrawable = bitmapDrawable;
        } else {
            if (mAddToRecycleList && pBitmap != null) {
                pBitmap.recycle();
            }
        }
    }

    /**
     * LEVEL_PLACE_HOLDER and any unknown value take the default branch, which falls back to
     * LEVEL_TRANSPARENT when there is no placeholder. Every branch except LEVEL_IMAGE clears
     * mIsImageSet. Moving away from an image recycles the old bitmap only for views in the recycle
     * list.
     */
    public void setLevel(int pLevel) {
        switch (pLevel) {
            case LEVEL_TRANSPARENT:
                mIsImageSet = false;
                setBackgroundDrawable(mTransparent);
                mIsAnimation = false;
                if (mScalingBitmapDrawable != null && mAddToRecycleList) {
                    mScalingBitmapDrawable.recycleBitmap();
                }
                break;
            case LEVEL_ANIMATION_HOLDER:
                mIsImageSet = false;
                if (mAnimation != null) {
                    mIsAnimation = true;
                    setBackgroundDrawable(mAnimation);
                    if (mScalingBitmapDrawable != null && mAddToRecycleList) {
                        mScalingBitmapDrawable.recycleBitmap();
                    }
                } else if (mPlaceHolderImage != null) {
                    setBackgroundDrawable(mPlaceHolderImage);
                    mIsAnimation = false;
                    if (mScalingBitmapDrawable != null && mAddToRecycleList) {
                        mScalingBitmapDrawable.recycleBitmap();
                    }
                }
                break;
            default:
                if (mPlaceHolderImage != null) {
                    mIsImageSet = false;
                    setBackgroundDrawable(mPlaceHolderImage);
                    mIsAnimation = false;
                    if (mScalingBitmapDrawable != null && mAddToRecycleList) {
                        mScalingBitmapDrawable.recycleBitmap();
                    }
                } else {
                    setLevel(LEVEL_TRANSPARENT);
                }
                break;
            // Only clears the animation flag; the image background itself is set by setImage.
            case LEVEL_IMAGE:
                mIsAnimation = false;
                break;
        }
    }
    @Override
    public void draw(Canvas pCanvas) {
        super.draw(pCanvas);
        if (mIsAnimation && mAnimation != null) {
            post(new StartAnimation());
        }
    }

    public String getImageGravity() {
        return mImageGravity;
    }

    public String getImageCrop() {
        return mImageCrop;
    }

    /**
     * A cache hit is shown at once. A miss creates a task that runs at once if no task has run
     * yet, or if the queue is empty and the current task has finished. Otherwise it is queued and
     * started later by an earlier task's onPostExecute.
     */
    private void loadUrlImage(String pUrl) {
        if (pUrl != null && !"".equals(pUrl.trim())) {
            Bitmap pBitmap = null;
            SoftReference<Bitmap> tBitmapReference = URL_IMAGE_CACHE.get(pUrl);
            if (tBitmapReference != null) {
                pBitmap = tBitmapReference.get();
            }
            if (pBitmap == null) {
                LoadUrlImageTask pTask = new LoadUrlImageTask(this, pUrl);
                if (LoadUrlImageTask.mCurrentTask == null) {
                    pTask.execute();
                } else {
                    synchronized (LoadUrlImageTask.mCurrentTask) {
                        if (LoadUrlImageTask.mCurrentTask == null
                                || (LoadUrlImageTask.mLoadQueue.size() == 0
                                && LoadUrlImageTask.mCurrentTask.getStatus() == AsyncTask.Status.FINISHED)) {
                            pTask.execute();
                        } else {
                            LoadUrlImageTask.mLoadQueue.add(pTask);
                        }
                    }
                }
            } else {
                // The copy keeps the cached bitmap intact when this view later recycles what it
                // displays.
                setImage(pUrl,isAddToRecycleList()?pBitmap.copy(Bitmap.Config.ARGB_8888, false):pBitmap, mImageCrop, mImageGravity);
            }
        }
    }

    /**
     * Shrinks src to fit inside dstWidth by dstHeight, keeping its aspect ratio. Returns null when
     * src is null, either target is 0, or src already fits, and callers then keep the original.
     * Example: 800x400 into 200x200 gives ratio 2.0 > 1.0, scale 200/800 = 0.25, result 200x100.
     * 400x800 gives scale 200/800, result 100x200.
     */
    public static final Bitmap getScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
        Bitmap newBitmap = null;

        if (src != null) {
            boolean isNeedToResize = false;
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();

            if (dstWidth != 0 && dstHeight != 0) {
                if ((srcWidth > dstWidth) || (srcHeight > dstHeight)) {
                    isNeedToResize = true;
                }
            }

            if (isNeedToResize) {
                // If the intrinsic bitmap is of greater aspect
                // ratio than the canvas, we need to scale the
                // bitmap based on the width.
                float scaleFactor = 0.0f;
                float bitmapAspectRatio = (float) srcWidth / (float) srcHeight;
                float canvasAspectRatio = (float) dstWidth / (float) dstHeight;
                if (bitmapAspectRatio > canvasAspectRatio) {
                    scaleFactor = (float) (dstWidth) / (float) srcWidth;
                } else {
                    // If canvas is of greater aspect
                    // ratio than the bitmap, scale the
                    // bitmap to fit the height of the
                    // canvas.
                    scaleFactor = (float) (dstHeight) / (float) srcHeight;
                }

                // Casting to int truncates toward zero, so a side can come out a pixel short.
                int scaledWidth = (int) (srcWidth * scaleFactor);
                int scaledHeight = (int) (srcHeight * scaleFactor);

                newBitmap = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
            }
        }

        return newBitmap;
    }

    /**
     * Reports 0 whenever gravity is set, so gravity-positioned downloads keep their full size.
     */
    public int getCustomWidth() {
        if (mHasGravity) {
            return 0;
        } else {
            return mCustomWidth;
        }
    }

    public void setCustomWidth(int customWidth) {
        this.mCustomWidth = customWidth;
    }

    public int getCustomHeight() {
        if (mHasGravity) {
            return 0;
        } else {
            return mCustomHeight;
        }
    }

    public void setCustomHeight(int customHeight) {
        this.mCustomHeight = customHeight;
    }

    /**
     * stop before start makes the animation replay from its first frame even if it was already
     * running.
     */
    private class StartAnimation implements Runnable {
        public void run() {
            mAnimation.stop();
            mAnimation.start();
            mIsAnimation = false;
        }
    }

    /**
     * Stored for callers only; nothing in this class reads it.
     */
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    /**
     * Downloads one URL in the background and, back on the UI thread, hands the result to its view
     * through the shared cache. The static queue and current-task reference are shared by every
     * view.
     */
    public static class LoadUrlImageTask extends AsyncTask<String, Integer, String> {
        private static final int MAX_QUEUE_SIZE = 20;
        public static ESLinkedList<LoadUrlImageTask> mLoadQueue
                = new ESLinkedList<ESImageView.LoadUrlImageTask>(MAX_QUEUE_SIZE);
        public static LoadUrlImageTask mCurrentTask;

        private ESImageView mImageView;
        private String mUrl;

        public LoadUrlImageTask(ESImageView pImageView, String pUrl) {
            mImageView = pImageView;
            mUrl = pUrl;
        }

        @Override
        public String doInBackground(String... pUrl) {
            // Records the running task, which loadUrlImage checks to decide between starting and
            // queueing.
            mCurrentTask = this;
            Bitmap pBitmap;
            SoftReference<Bitmap> tBitmapReference = URL_IMAGE_CACHE.get(mUrl);
            if (tBitmapReference != null) {
                pBitmap = tBitmapReference.get();
            } else {
                pBitmap = null;
            }
            // Another task may have filled the cache for this URL since the task was queued, in
            // which case no request is made.
            if (pBitmap == null) {
                getExternalBitmap(mImageView, mUrl);
            }

            // Only the URL is returned; onPostExecute reads the bitmap back from the cache, so a
            // soft reference cleared in between leads to the placeholder.
            return mUrl;
        }

        @Override
        public void onPostExecute(String result) {
            Bitmap pBitmap;
            SoftReference<Bitmap> tBitmapReference = URL_IMAGE_CACHE.get(result);
            if (tBitmapReference != null) {
                pBitmap = tBitmapReference.get();
            } else {
                pBitmap = null;
            }
            // Skips the view if it has since been asked for another path or was recycled, since
            // the tag then no longer matches.
            if (mImageView.getTag().equals(result.hashCode())) {
                if (pBitmap != null) {
                    try {
                        mImageView.setImage(result, mImageView.isAddToRecycleList()? pBitmap.copy(Bitmap.Config.ARGB_8888, false):pBitmap,
                                mImageView.getImageCrop(), mImageView.getImageGravity());
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        LogMgr.error(CLASS_TAG, e.getMessage() + " url: " + result);
                        mImageView.setLevel(LEVEL_PLACE_HOLDER);
                    }
                } else {
                    mImageView.setLevel(ESImageView.LEVEL_PLACE_HOLDER);
                }
            }
            // Drops the view reference so the finished task does not keep the view alive.
            mImageView = null;
            synchronized (mCurrentTask) {
                // The next queued task, if any, becomes current and is started, so downloads run
                // one after another.
                if (mLoadQueue.size() > 0) {
                    mCurrentTask = mLoadQueue.removeLast();
                    mCurrentTask.execute();
                }
            }
        }

        /**
         * Size in bytes of the scratch buffer handed to BitmapFactory through inTempStorage for
         * each decode.
         */
        private final static int ARRAY_BUFFER_SIZE = 17408;

        /**
         * Returns the cached bitmap, or downloads, decodes, optionally scales and caches it. Empty
         * paths, invalid URLs and paths containing "[[" return null without any request.
         */
        public static Bitmap getExternalBitmap(ESImageView pView, String pPath) {
            Bitmap pBitmap = null;
            if (!TextUtils.isEmpty(pPath) && URLUtil.isValidUrl(pPath) && !pPath.contains("[[")) {
                SoftReference<Bitmap> tBitmapReference = URL_IMAGE_CACHE.get(pPath);
                if (tBitmapReference != null) {
                    pBitmap = tBitmapReference.get();
                } else {
                    pBitmap = null;
                }
                if (pBitmap == null) {
                    HttpGet pHttpGet = new HttpGet(pPath);
                    HttpResponse pResponse;
                    // At most two attempts: a non-200 status or a decode that yields nothing moves
                    // on to the second, while an IOException ends the loop at once.
                    for (int i = 0; i < 2; i++) {
                        HttpEntity pEntity = null;
                        try {
                            pResponse = HttpManager.execute(pHttpGet);
                            pEntity = pResponse.getEntity();
                            if (pResponse.getStatusLine().getStatusCode() == 200) {
                                InputStream pInputStream = null;
                                // The whole body is buffered in memory first, because
                                // decodeByteArray needs the complete bytes.
                                ByteArrayOutputStream pBufferByteStream = new ByteArrayOutputStream();
                                OutputStream pOutputStream = new BufferedOutputStream(pBufferByteStream, 4096);
                                try {
									pInputStream = pEntity.getContent();
                                    try {
                                        byte[] tBuff = new byte[4096];
                                        int tLen;
                                        while ((tLen = pInputStream.read(tBuff)) != -1) {
                                            pOutputStream.write(tBuff, 0, tLen);
                                        }
                                        pOutputStream.flush();
                                        byte[] buf = pBufferByteStream.toByteArray();
                                        // An empty body skips decoding and logs that nothing was
                                        // downloaded.
                                        if (buf.length > 0) {
                                            BitmapFactory.Options opts = new BitmapFactory.Options();
                                            opts.inTempStorage = new byte[ARRAY_BUFFER_SIZE];
                                            pBitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
                                            // Scaling applies only when the view crops with
                                            // "scale" and auto scale-down is still enabled; if
                                            // getScaledBitmap returns null the decoded bitmap is
                                            // kept.
                                            if (pView != null
                                                    && "scale".equalsIgnoreCase(pView.getImageCrop())
                                                    && pView.isAutoScaleDown()) {
                                                Bitmap tScaledBmp = getScaledBitmap(pBitmap, pView.getCustomWidth(),
                                                        pView.getCustomHeight());
                                                if (tScaledBmp != null) {
                                                    pBitmap.recycle();
                                                    pBitmap = tScaledBmp;
                                                }
                                            }
                                            if (pBitmap != null) {
                                                // The bitmap is cached before returning; the return
                                                // inside the try still runs the finally blocks that
                                                // close the streams and consume the entity.
                                                tBitmapReference = new SoftReference<Bitmap>(pBitmap);
                                                URL_IMAGE_CACHE.put(pPath, tBitmapReference);
                                                pBitmap = tBitmapReference.get();
                                                if (LogMgr.isLoggable(Log.DEBUG)) {
                                                    LogMgr.debug(CLASS_TAG, "Image Downloaded: " + pPath);
                                                }
                                                return pBitmap;
                                            }
                                        }
                                        if (LogMgr.isLoggable(Log.DEBUG)) {
                                            LogMgr.debug(CLASS_TAG, "Image NOT Downloaded: " + pPath);
                                        }
                                    } catch (OutOfMemoryError e) {
                                        // On running out of memory the stack trace and path are
                                        // logged and the loop goes on to the next attempt.
                                        System.gc();
                                        StringBuilder tErrorBuilder = new StringBuilder();
                                        tErrorBuilder.append("PATH: ");
                                        tErrorBuilder.append(pPath);
                                        tErrorBuilder.append(" Stacktrace: ");
                                        tErrorBuilder.append(Log.getStackTraceString(e));
                                        LogMgr.error(CLASS_TAG, tErrorBuilder.toString());
                                    }
                                } finally {
									BitmapUtil.closeStream(pInputStream);
                                    BitmapUtil.closeStream(pOutputStream);
                                    BitmapUtil.closeStream(pBufferByteStream);
                                }
                            } else {
                                StringBuilder error = new StringBuilder();
                                error.append("Image Failed Http Response: ");
                                error.append(pResponse.getStatusLine().getStatusCode());
                                error.append(" url ");
                                error.append(pPath);
                                LogMgr.warn(CLASS_TAG, error.toString());
                            }
                        } catch (IOException ioException) {
                            LogMgr.error(CLASS_TAG, ioException.getMessage());
                            break;
                        } finally {
                            // Consuming the entity on every attempt releases the connection before
                            // another request or the return.
                            if (pEntity != null) {
                                try {
                                    pEntity.consumeContent();
                                } catch (IOException ioException) {
                                    LogMgr.error(CLASS_TAG, ioException);
                                }
                            }
                        }
                    }
                    // No attempt produced a cached bitmap
                    return null;
                }
            }
            return pBitmap;
        }
    }
}
