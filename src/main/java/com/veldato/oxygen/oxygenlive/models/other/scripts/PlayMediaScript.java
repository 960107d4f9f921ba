package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.content.Intent;

import com.veldato.oxygen.oxygenlive.VideoPlayer;

/**
 * Script strategy to delegate video playback.
 */
public class PlayMediaScript extends Script
{
    @Override
    public String getType()
    {
        return "media_play";
    }

    /**
     * Not blanked here, so a missing attribute reaches the player unchanged.
     */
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
        // These extra keys must match the ones VideoPlayer reads. Success is reported as soon as
        // the activity is started.
        Intent i = new Intent(context, VideoPlayer.class);
        i.putExtra("source", getSource());
        i.putExtra("Reporting Value", getReportingValue());
        context.startActivity(i);
        return true;
    }
}
