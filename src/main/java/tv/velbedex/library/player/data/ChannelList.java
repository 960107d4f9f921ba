package tv.velbedex.library.player.data;

import java.util.ArrayList;

/**
 * The channels one list call returns, in the order the player service gave them.
 */
public class ChannelList extends ArrayList<Channel> {

	private static final long serialVersionUID = 1L;

}
