/*
 * Channel fixed to the RECORDED type that adds a recorded date, held as a double rather than the
 * string LiveChannel uses for its start date.
 */
package tv.velbedex.library.player.data;

public class RecordedChannel extends Channel {

	private double recordedDate;

	public RecordedChannel(String title, Integer id,
			String broadcasterName, String thumbnailUrl, String viewerNumber, String description, double recordedDate) {
		super(ChannelType.RECORDED, title, id, broadcasterName, thumbnailUrl, viewerNumber, description);
		this.recordedDate = recordedDate;
	}

	public double getRecordedDate() {
		return recordedDate;
	}

}
