/*
 * Stand-in for the CWAC "thumbnail" library (com.commonsware.cwac.thumbnail), which no package
 * registry serves. The app used a changed copy whose message carries the app's own ESImageView, so
 * no published version fits; written from this app's callers (ImageCache, ImageCacheBaseAdapter).
 */
package com.commonsware.cwac.thumbnail;

import com.veldato.oxygen.oxygenlive.views.ESImageView;

/**
 * A request for one image: the bus key of the requester, the image URL and the view waiting for
 * it (null when the image is only fetched ahead).
 */
public class ThumbnailMessage {
	private final String mKey;
	private volatile ESImageView mImageView;
	private volatile String mUrl;

	ThumbnailMessage(String key) {
		mKey = key;
	}

	String getKey() {
		return mKey;
	}

	public ESImageView getImageView() {
		return mImageView;
	}

	public void setImageView(ESImageView imageView) {
		mImageView = imageView;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
