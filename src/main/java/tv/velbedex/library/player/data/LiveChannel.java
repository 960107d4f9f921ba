/*
 * Channel fixed to the LIVE type that also carries a start date, kept as the string passed in.
 */
package tv.velbedex.library.player.data;

public class LiveChannel extends Channel {

	private String startDate;
	
	public LiveChannel(String title, Integer id,
			String broadcasterName, String thumbnailUrl, String viewerNumber, String description, String startDate) {
		super(ChannelType.LIVE, title, id, broadcasterName, thumbnailUrl, viewerNumber, description);
		this.startDate = startDate;
	}

	public String getStartDate() {
		return startDate;
	}

}
