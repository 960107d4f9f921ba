package com.qualara.android.videoad;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable class that holds information about the video
 * selected for play: its identifier, its name, targeting
 * criteria, an optional bumper resource and an optional thumbnail.
 */
public final class VideoInfoObject implements Parcelable {

	private final String videoName;
	private final String videoUrl;
	private int bumperResId;
	private String targetingCriteria;
	private Bitmap thumbnail;
	private boolean hasThumbnailBitmap;


	/**
	 * creates an entity that contains information about
	 * the video that was selected for play within the
	 * application layer
	 *
	 * @param videoIdentifier String identifying the video
	 *
	 * @param videoName String name of video
	 */
	public VideoInfoObject(String videoIdentifier, String videoName) {
		this.videoName = videoName;
		this.videoUrl = videoIdentifier;
		bumperResId = 0;
		targetingCriteria = "";
		thumbnail = null;
		hasThumbnailBitmap = false;
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them; the bitmap is read only
	 * when the int marker is 1.
	 */
	private VideoInfoObject(Parcel in) {
		videoName = in.readString();
		videoUrl = in.readString();
		targetingCriteria = in.readString();
		bumperResId = in.readInt();
		hasThumbnailBitmap = (in.readInt() == 1);
		if (hasThumbnailBitmap) {
			thumbnail = Bitmap.CREATOR.createFromParcel(in);
		}
	}

	/**
	 * returns resourceId of the bumper content, or 0 if none is set
	 */
	public int getBumperResId() {
		return bumperResId;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}


	/**
	 *
	 * @return String name of video
	 */
	public String getVideoName() {
		return videoName;
	}

	/**
	 *
	 * @return String videoIdentifier
	 */
	public String getVideoIdentifier() {
		return videoUrl;
	}

	/**
	 * sets the bumper resource id only if none has been set yet
	 */
	public void setBumperResId(int id) {

		// Zero means unset, so the first non-zero id wins and later calls are ignored.
		if (bumperResId == 0) {
			bumperResId = id;
		}
	}

	/**
	 * sets the thumbnail only if none has been set yet
	 */
	public void setThumbnail(Bitmap icon) {
		if (thumbnail == null) {
			thumbnail = icon;
			// The marker stays false when a null icon is passed, so no bitmap data is written to
			// the parcel.
			hasThumbnailBitmap = thumbnail != null;
		}
	}



	@Override
	public int describeContents() {
		return 0;
	}

	public String getTargetingCriteria() {
		return targetingCriteria;
	}

	/**
	 * appends criteria to the comma-separated targeting criteria
	 */
	public void addTargetingCriteria(String targetingCriteria) {
		// A comma is added only between entries; adding "a" then "b" gives "a,b".
		if (this.targetingCriteria.length() > 0)
			this.targetingCriteria += "," + targetingCriteria;
		else
			this.targetingCriteria += targetingCriteria;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor: name, identifier, criteria, bumper id,
		// thumbnail marker, then the bitmap only if present.
		dest.writeString(videoName);
		dest.writeString(videoUrl);
		dest.writeString(targetingCriteria);
		dest.writeInt(bumperResId);
		dest.writeInt((hasThumbnailBitmap ? 1 : 0));
		if (hasThumbnailBitmap) {
			thumbnail.writeToParcel(dest, flags);
		}
	}

	public static final Parcelable.Creator<VideoInfoObject> CREATOR = new Parcelable.Creator<VideoInfoObject>() {
		@Override
		public VideoInfoObject createFromParcel(Parcel source) {
			return new VideoInfoObject(source);
		}

		@Override
		public VideoInfoObject[] newArray(int size) {
			return new VideoInfoObject[size];
		}
	};

}
