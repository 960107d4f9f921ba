/*
 * Stand-in for the CWAC "thumbnail" library (com.commonsware.cwac.thumbnail), which no package
 * registry serves; written from this app's callers (AppResource, ImageCache, ImageCacheBaseAdapter).
 */
package com.commonsware.cwac.thumbnail;

import com.commonsware.cwac.bus.AbstractBus;

/** The bus that image results travel on, keyed by the requester's bus key. */
public class ThumbnailBus extends AbstractBus<ThumbnailMessage> {

	/** A new message that will be delivered to the receivers registered under key. */
	public ThumbnailMessage createMessage(String key) {
		return new ThumbnailMessage(key);
	}

	@Override
	protected String getKey(ThumbnailMessage message) {
		return message.getKey();
	}
}
