/*
 * Static entry point that returns the library's concrete player and list-manager implementations,
 * so callers depend only on the IPlayer and IListManager interfaces.
 */
package tv.velbedex.library.player;

import android.content.Context;
import android.view.ViewGroup;

import tv.velbedex.library.player.impl.PLListManager;
import tv.velbedex.library.player.impl.Player;

public class Factory {
    private Factory() {}

    public static IPlayer createPlayer(Context context, ViewGroup root, IPlayerListener listener) {
        return new Player(context, root, listener);
    }

    public static IListManager createListManager() {
        return new PLListManager();
    }
}
