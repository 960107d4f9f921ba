/*
 * Builds one list request, sends it through PlayerService, and turns the reply's "channels" array
 * into LiveChannel or RecordedChannel entries, chosen by the requested kind. The two-argument
 * getters ask for every type with no tag. A reply without a usable channels array gives an empty
 * list, unlike a failed call.
 */
package tv.velbedex.library.player.impl;

import android.util.Log;

import tv.velbedex.library.player.IListManager;
import tv.velbedex.library.player.data.Channel;
import tv.velbedex.library.player.data.ChannelList;
import tv.velbedex.library.player.data.ListType;
import tv.velbedex.library.player.data.LiveChannel;
import tv.velbedex.library.player.data.RecordedChannel;

/**
 * Live and recorded channel lists from the player service ("getList" with kind, start, count,
 * type and tag). Calls block on the network: run them off the UI thread. A call that fails
 * returns null; a list the service answers empty is an empty ChannelList.
 */
public class PLListManager implements IListManager {

	private static final String TAG = "PLListManager";

	private static final String KIND_LIVE = "live";
	private static final String KIND_RECORDED = "recorded";

	public PLListManager() {
	}

	public ChannelList getLiveList(int startIndex, int slice) {
		return getLiveList(startIndex, slice, ListType.All, null);
	}

	public ChannelList getLiveList(int startIndex, int slice, ListType type, String tag) {
		return getList(KIND_LIVE, startIndex, slice, type, tag);
	}

	public ChannelList getRecordedList(int startIndex, int slice) {
		return getRecordedList(startIndex, slice, ListType.All, null);
	}

	public ChannelList getRecordedList(int startIndex, int slice, ListType type, String tag) {
		return getList(KIND_RECORDED, startIndex, slice, type, tag);
	}

	private ChannelList getList(String kind, int startIndex, int slice, ListType type, String tag) {
		AmfObject args = new AmfObject();
		args.chain_string("kind", kind);
		args.chain_double("start", startIndex);
		args.chain_double("count", slice);
		// A null type is sent as ListType.All, so every request carries a type.
		args.chain_string("type", (type != null ? type : ListType.All).getId());
		// A null or empty tag leaves the key out of the request rather than sending an empty
		// string.
		if (tag != null && tag.length() > 0) {
			args.chain_string("tag", tag);
		}

		AmfObject result;
		try {
			result = PlayerService.call(PlayerService.CMD_GET_LIST, args);
		} catch (PlayerService.ServiceException e) {
			Log.w(TAG, "list " + kind + " failed: " + e.getMessage());
			return null;
		}

		ChannelList list = new ChannelList();
		AmfObject channels = PlayerService.field(result, "channels");
		// A missing field, or one of another AMF type, gives an empty list rather than null.
		if (channels == null || channels.type != AmfConstants.AMFValueArray) {
			return list;
		}
		for (AmfObject item : channels.chainValue) {
			// Entries that are not AMF objects are skipped, so the list may hold fewer channels
			// than count asked for.
			if (item.type != AmfConstants.AMFValueObject) {
				continue;
			}
			Channel channel = toChannel(kind, item);
			if (channel != null) {
				list.add(channel);
			}
		}
		return list;
	}

	private static Channel toChannel(String kind, AmfObject item) {
		// NaN is the fallback for a missing id; such entries return null here and are dropped
		// before the add.
		double id = PlayerService.number(item, "id", Double.NaN);
		if (Double.isNaN(id)) {
			return null;
		}
		String title = PlayerService.string(item, "title");
		String broadcaster = PlayerService.string(item, "broadcaster");
		String thumbnail = PlayerService.string(item, "thumbnail");
		String viewers = PlayerService.string(item, "viewers");
		String description = PlayerService.string(item, "description");
		if (KIND_LIVE.equals(kind)) {
			// The cast truncates a fractional id, so 42.9 becomes channel 42.
			return new LiveChannel(title, Integer.valueOf((int) id), broadcaster, thumbnail, viewers,
					description, PlayerService.string(item, "startDate"));
		}
		// Any kind other than live builds a RecordedChannel, with 0 passed as the fallback for
		// recordedDate.
		return new RecordedChannel(title, Integer.valueOf((int) id), broadcaster, thumbnail, viewers,
				description, PlayerService.number(item, "recordedDate", 0));
	}
}
