/*
 * Copies the bitmap shown in an image block and writes it as a PNG into the external MediaStore
 * images collection. exec checks storage, finds the block controller by the "block" key and copies
 * its current bitmap. Portrait or square images first pass through a Yes/No/Cancel wallpaper
 * dialog, while others go straight to saveImage. saveImage writes on a new thread and raises
 * "imageSaveSuccess" or "imageSaveFailure" through AppResource. The instance fields carry the
 * activity and the dialog choice across exec, the dialog callbacks and the writer thread.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.BitmapUtil;
import com.veldato.oxygen.oxygenlive.util.ScalingBackgroundBitmapDrawable;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

import java.io.OutputStream;

/**
 * Executable script. Saves the current image from an image block (identified by
 * block ID) to the sdcard.
 */
public class SaveImageScript extends Script
{
    private static final String CLASS_TAG = SaveImageScript.class.getSimpleName();
    /**
     * Ids given to showDialog; the worker thread passes DIALOG_PROGRESS to removeDialog when it
     * finishes.
     */
    private static final int DIALOG_NO_STORAGE = 100;
    private static final int DIALOG_PROGRESS = 101;
    private static final int DIALOG_FORMAT = 102;

    /**
     * exec's result reflects only the synchronous checks. True means a save was started or
     * offered, not that it finished.
     */
    private boolean mIsSuccess;
    /**
     * Set by the format dialog's Yes and No buttons before saveImage runs, and read by the writer
     * thread.
     */
    private boolean mFormatForWallpaper;
    private Activity mContext;
    /**
     * Lets the cancel listener recycle the bitmap only when Back cancelled the dialog. The button
     * handlers also call dialog.cancel, and without this flag they would recycle an image
     * saveImage is still using.
     */
    private boolean mBackKeyPressed;

    @Override
    public String getType()
    {
        return "image_save";
    }

    @Override
    public boolean exec(Activity context)
    {
        mContext = context;
        mIsSuccess = true;

        // Without storage, exec shows a non-cancelable alert and returns false without touching
        // the block.
        if (!Util.hasStorage(true))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Cannot Save Image")
                    .setMessage(
                            "SD Card is required for images to be saved. Please make sure it's mounted and try again.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });

            showDialog(context, DIALOG_NO_STORAGE, builder.create());

            mIsSuccess = false;
        }
        else
        {

            AppViewControllerActivity vac = (AppViewControllerActivity) context;
            BlockViewController bvc = vac.getControllerForBlock(getBlockId());

            // A missing controller, a missing view or an unset image each raises the
            // "imageSaveFailure" app event and makes exec return false.
            if (bvc == null)
            {
                mIsSuccess = false;
                AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");
            }
            else
            {
                ESImageView imageView = bvc.getCurrentImage();

                if ((null != imageView) && imageView.isImageSet())
                {
                    // The cast requires the background to be a ScalingBackgroundBitmapDrawable.
                    // The immutable ARGB_8888 copy is what the paths below recycle, leaving the
                    // view's own bitmap alone.
                    final Bitmap image = ((ScalingBackgroundBitmapDrawable) imageView.getBackground())
                            .getBitmap().copy(Bitmap.Config.ARGB_8888, false);

                    if (image.isRecycled())
                    {
                        mIsSuccess = false;
                        AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");

                    }
                    else
                    {
                        // portrait images may be formatted for wallpaper use
                        if (image.getWidth() <= image.getHeight())
                        {
                            // Returns at once. The save starts only from the dialog's Yes or No
                            // button, after exec has already returned true.
                            showFormatAlertDialog(image);
                        }
                        else
                        {
                            // Landscape images skip the dialog. For example, a 1920x1080 image
                            // keeps whatever mFormatForWallpaper an earlier exec on this instance
                            // left, which is false for a new instance.
                            saveImage(image);
                        }
                    }
                }
                else
                {
                    mIsSuccess = false;
                    AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");
                }
            }
        }

        return mIsSuccess;
    }

    private String getBlockId()
    {
        return expandKey("block");
    }

    /**
     * Shows a non-cancelable progress dialog on the calling thread, then writes on a new thread.
     * The worker inserts an image/png row into MediaStore, opens its output stream, optionally
     * reformats the bitmap, and compresses it as PNG.
     */
    private void saveImage(final Bitmap image)
    {
        ProgressDialog progressDialog = new ProgressDialog(mContext);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Saving ...");

        showDialog(mContext, DIALOG_PROGRESS, progressDialog);

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                OutputStream outStream = null;
                try
                {
                    ContentValues values = new ContentValues(1);

                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

                    // The row is inserted before any bytes are written. A failure later in the try
                    // leaves that row in place, because the catch only closes the stream.
                    Uri uri = mContext.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    outStream = mContext.getContentResolver().openOutputStream(uri);

                    Bitmap imageResult = image;
                    if (mFormatForWallpaper)
                    {
                        // The result is recycled after writing only when this branch ran. The
                        // source copy is recycled in finally in both cases.
                        imageResult = BitmapUtil.formatForWallpaper(mContext, image);
                    }

                    imageResult.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                    outStream.close();

                    if (mFormatForWallpaper)
                    {
                        imageResult.recycle();
                    }

                    // Dialog removal and the app events run on this worker thread. The isFinishing
                    // check skips the event once the activity is closing.
                    mContext.removeDialog(DIALOG_PROGRESS);

                    if (!mContext.isFinishing())
                    {
                        AppResource.getInstance().handleAppEventUsingHandler("imageSaveSuccess");
                    }
                }
                catch (Exception e)
                {
                    LogMgr.error(CLASS_TAG, "exception while writing image", e);
                    // Closes the stream if the exception came before or during the write, and
                    // dismisses the progress dialog on failure as well.
                    BitmapUtil.closeStream(outStream);
                    mContext.removeDialog(DIALOG_PROGRESS);

                    if (!mContext.isFinishing())
                    {
                        AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");
                    }
                }
                finally
                {
                    // Runs after success or failure, so the bitmap copied in exec is released once
                    // the write attempt ends.
                    image.recycle();
                }
            }
        };

        thread.start();
    }

    /**
     * Offers Yes (format), No (plain) and Cancel. Yes and No record the choice in
     * mFormatForWallpaper before calling saveImage, and Cancel recycles the image without saving.
     */
    private void showFormatAlertDialog(final Bitmap image)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
                .setMessage("Format for wallpaper use?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        mFormatForWallpaper = true;
                        saveImage(image);

                        // This cancel reaches onCancel with mBackKeyPressed false, so the image
                        // handed to saveImage is left alone.
                        dialog.cancel();
                    }
                })
                .setNeutralButton("No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        mFormatForWallpaper = false;
                        saveImage(image);

                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Recycled here directly. The following cancel reaches onCancel
                                // with mBackKeyPressed false, so the image is not recycled twice.
                                image.recycle();
                                dialog.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (mBackKeyPressed)
                {
                    image.recycle();
                    mBackKeyPressed = false;
                }
            }
        })
                .setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event)
                    {
                        // Flags only the first Back event of a press, ignoring repeats. Returning
                        // false lets the dialog handle Back and cancel itself.
                        if (KeyEvent.KEYCODE_BACK == keyCode
                                && event.getRepeatCount() == 0)
                        {
                            mBackKeyPressed = true;
                        }
                        return false;
                    }
                });

        showDialog(mContext, DIALOG_FORMAT, builder.create());
    }
}
