/*
 * Serializable base record for a channel entry, holding a type tag, title, id and display strings
 * that are all fixed at construction. The constructor is package-private, so only subclasses in
 * this package set the type; LiveChannel and RecordedChannel do, each adding its own date field.
 * toString returns the title, so printing a channel shows just that.
 */
package tv.velbedex.library.player.data;

import java.io.Serializable;

public abstract class Channel implements Serializable {

	public static enum ChannelType {
		LIVE, RECORDED
	};

	private ChannelType type;
	private String title;
	private Integer id;

	private String viewerNumber;
	private String broadcasterName;
	private String thumbnailUrl;
	private String description;

	Channel(ChannelType type, String title, Integer id,
			String broadcasterName, String thumbnailUrl, String viewerNumber, String description) {
		super();

		this.type = type;
		this.title = title;
		this.id = id;

		this.broadcasterName = broadcasterName;
		this.thumbnailUrl = thumbnailUrl;
		this.viewerNumber = viewerNumber;
		this.description = description;
	}

	public String getViewerNumber() {
		return viewerNumber;
	}

	public String getBroadcasterName() {
		return broadcasterName;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getTitle() {
		return title;
	}

	public Integer getId() {
		return id;
	}

	public ChannelType getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return title;
	}
}
