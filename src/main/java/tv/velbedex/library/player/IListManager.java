/*
 * Contract for fetching pages of live or recorded channels, given a start index and slice size,
 * with overloads that also filter by ListType and tag.
 */
package tv.velbedex.library.player;

import tv.velbedex.library.player.data.ChannelList;
import tv.velbedex.library.player.data.ListType;

public interface IListManager {
    ChannelList getLiveList(int startIndex, int slice);
    ChannelList getLiveList(int startIndex, int slice, ListType type, String tag);

    ChannelList getRecordedList(int startIndex, int slice);
    ChannelList getRecordedList(int startIndex, int slice, ListType type, String tag);
}
