/*
 * Plays an ad video through AdManager for the script type "media_play_rhythm". exec turns on test
 * mode for ad-hoc builds and sets the app id from the "app_id" key. It then builds a
 * VideoInfoObject from the "identifier" and "video_name" keys. An optional thumbnail is loaded on
 * a new thread, and AdManager.playVideo is then posted to the UI thread.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ESImageView;
import com.qualara.android.videoad.AdManager;
import com.qualara.android.videoad.VideoInfoObject;

/**
 * Script to launch rhythm sdk playback of advertisement media.
 */
public class PlayVideoRhythmScript extends Script
{
    /**
     * Attribute keys that the private getters at the end of the class pass to expandKey.
     */
    public static final String THUMBNAIL = "thumbnail";
    public static final String IDENTIFIER = "identifier";
    public static final String APP_ID = "app_id";
    public static final String VIDEO_NAME = "video_name";

    @Override
    public String getType()
    {
        return "media_play_rhythm";
    }

    /**
     * Execute the script within the provided activity context.
     *
     * @param context the current Activity
     */
    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean exec(final Activity context)
    {
        if (AppResource.getInstance().isAdHocBuild())
        {
            AdManager.setInTestMode(true);
        }

        // A null app id stops playback with a toast unless test mode is on. In test mode the same
        // toast shows, and playback still goes ahead without an app id being set.
        String appId = getAppId();
        if (appId == null && !AdManager.isInTestMode())
        {
            Toast.makeText(context, "Missing Rhythm App Id", Toast.LENGTH_LONG).show();
        }
        else
        {
            if (appId != null)
            {
                AdManager.setAppId(appId);
            }
            else
            {
                Toast.makeText(context, "Missing Rhythm App Id", Toast.LENGTH_LONG).show();
            }
            // Built before the thread starts, so the worker only adds a thumbnail and the
            // UI-thread runnable plays this same object.
            final VideoInfoObject info = new VideoInfoObject(getIdentifier(), getVideoName());

            final String thumbnail = getThumbnail();

            // A remote thumbnail is fetched over the network, so the thumbnail is read on a
            // background thread and the player is started back on the UI thread.
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    // skip thumbnails that still contain unexpanded placeholders
                    if (!TextUtils.isEmpty(thumbnail) && !thumbnail.contains("[["))
                    {
                        Bitmap thumbnailBitmap = null;
                        // Strings that Util.isLocalFileURL accepts are read through AppImage. Any
                        // other thumbnail string goes to ESImageView's external bitmap loader.
                        if (Util.isLocalFileURL(thumbnail))
                        {
                            thumbnailBitmap = AppImage.getImageWithPath(thumbnail);
                        }
                        else
                        {
                            thumbnailBitmap = ESImageView.LoadUrlImageTask.getExternalBitmap(null,
                                    thumbnail);
                        }

                        // A thumbnail that fails to load leaves info without one, and playback
                        // still starts.
                        if (thumbnailBitmap != null)
                        {
                            info.setThumbnail(thumbnailBitmap);
                        }
                    }

                    // Reached whether or not a thumbnail was set, so playVideo runs once for each
                    // exec that gets past the app-id check.
                    context.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AdManager.playVideo(context, info);
                        }
                    });
                }
            };
            thread.start();
        }

        return true;
    }

    private String getAppId()
    {
        return expandKey(APP_ID);
    }

    private String getIdentifier()
    {
        return expandKey(IDENTIFIER);
    }

    private String getThumbnail()
    {
        return expandKey(THUMBNAIL);
    }

    private String getVideoName()
    {
        // Only the video name goes through Util.blankIfNull; the other getters return expandKey's
        // result unchanged.
        return Util.blankIfNull(expandKey(VIDEO_NAME));
    }
}
