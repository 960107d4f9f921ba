/*
 * Contract for showing a channel's playback view, pausing, seeking and tearing it down.
 */
package tv.velbedex.library.player;

import tv.velbedex.library.player.data.Channel;

public interface IPlayer {
    void createView(Channel channel);
    void destroyView();

    void togglePause();
    void seekTo(int time);
}
