/*
 * Callbacks a player sends to its host: video geometry with its SurfaceView, end of video, errors,
 * buffer underruns, pause and resume, viewer counts, time position and buffering progress.
 */
package tv.velbedex.library.player;

import android.view.SurfaceView;

import tv.velbedex.library.player.data.PlaybackError;

public interface IPlayerListener {
    void setMovieGeometry(int aspectX, int aspectY, SurfaceView player);

    void onVideoEnded();
    void onPlaybackError(PlaybackError error);
    void onCodecError(boolean audio, boolean video);
    void onBufferUnderrun();
    void pauseEnabled();
    
    void onResumePlayback();
    
    void onViewerCountChanged(int viewed, int uniqueViewed);

    void timeCounterChanged(int time, int total);

    void bufferingProgress(int ratio);
}
