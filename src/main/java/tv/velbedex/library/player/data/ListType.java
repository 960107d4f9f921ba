/*
 * List filter whose id is the lower-cased constant name, so Featured gives featured.
 */
package tv.velbedex.library.player.data;

public enum ListType {
	All, Featured, Mobile;

	public String getId() {
		return name().toLowerCase();
	}
}
