/*
 * Kinds of playback failure reported through IPlayerListener.onPlaybackError.
 */
package tv.velbedex.library.player.data;

public enum PlaybackError {
	UnknownCodec, GatewayError, ConnectionError, ChannelOffline, MissingVideo, FileFormatError
}
