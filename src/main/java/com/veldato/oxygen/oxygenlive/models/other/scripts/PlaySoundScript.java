package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.AppResource;

/**
 * Script strategy to delegate audio play.
 */
public class PlaySoundScript extends Script
{
    @Override
    public String getType()
    {
        return "sound_play";
    }

    private String getSource()
    {
        return expandKey("source");
    }

    /**
     * Execute the script within the provided activity context.
     *
     * @param context the current Activity
     */
    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean exec(Activity context)
    {
        // The source is passed without a null check, and success is reported whether or not the
        // audio plays.
        AppResource.getInstance().playAudio(getSource());
        return true;
    }
}
