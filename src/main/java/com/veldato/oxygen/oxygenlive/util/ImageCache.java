/*
 * Static helpers that load images for ESImageView instances through the application's thumbnail
 * cache bus. openCache registers a receiver under a bus key, and setImage and setImageDownload
 * post messages carrying the view and URL under that key. The receiver applies each answer on the
 * UI thread. closeCache needs the receiver that openCache returned.
 */
package com.veldato.oxygen.oxygenlive.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

import java.lang.ref.SoftReference;

public class ImageCache {

	private static final String CLASS_TAG = ImageCache.class.getSimpleName();
	
	/**
	 * Open a cache query
	 */
	public static AbstractBus.Receiver<ThumbnailMessage> openCache(String busKey, final Activity context) {
		AbstractBus.Receiver<ThumbnailMessage> onCache = getCacheReceiver(context);
		((ThumbnailBus)AppResource.getInstance().getCache().getBus()).register(busKey, onCache);
		return onCache;
	}

	/**
	 * Close a cache query
	 */
	public static void closeCache(AbstractBus.Receiver<ThumbnailMessage> onCache) {
		((ThumbnailBus)AppResource.getInstance().getCache().getBus()).unregister(onCache);
	}

	
	public static boolean setImage(String busKey,ESImageView image,String imageUrl, boolean updateImages) {
		boolean status = false;
		if (imageUrl.contains("://")) {
			status = true;
			if (image != null) {
				image.setTag(imageUrl);
			}

			if (updateImages) {
				setImageDownload(busKey,image, imageUrl);
			}
		}

		return status;
	}
	
	/**
	 * Set the thumbnail image and request it from the cache
	 */
	public static void setImageDownload(String busKey,ESImageView image,String imageUrl) {
		ThumbnailMessage msg = ((ThumbnailBus)AppResource.getInstance().getCache().getBus()).createMessage(busKey);
		msg.setImageView(image);
		msg.setUrl(imageUrl);
		try {
			AppResource.getInstance().getCache().notify(msg.getUrl(), msg);
		} catch (Throwable t) {
			if (null != image) {
				// Level 2 marks a failed request, unlike level 1, which the receiver uses when no
				// bitmap is cached.
				image.setLevel(2);
			}

			if (LogMgr.isLoggable(Log.INFO)) {
			    LogMgr.info(CLASS_TAG, "Exception trying to fetch image" + t.getMessage());
			}
		}		
	}
		
	public static String getBusKey(Object obj) {
		// Uses toString, so a null object throws NullPointerException.
		return obj.toString();
	}

	public static boolean setImage(String busKey, ESImageView image, String imageUrl) {
		return setImage(busKey, image, imageUrl, true);
	}

	public static AbstractBus.Receiver<ThumbnailMessage> getCacheReceiver(
			final Activity context) {
		return (new AbstractBus.Receiver<ThumbnailMessage>() {

			public void onReceive(final ThumbnailMessage message) {
				final ESImageView image = message.getImageView();

				if (null != image) {
					// View changes are deferred to the activity's UI thread, as Android requires.
					context.runOnUiThread(new Runnable() {
						public void run() {
							// Acts only when the tag is non-null and equals the URL's hashCode
							// value.
							if (image.getTag() != null
									&& image.getTag().equals(
											message.getUrl().hashCode())) {
								Bitmap bitmap = null;
								SoftReference<Bitmap> ref = (SoftReference<Bitmap>) AppResource.getInstance().getCache()
										.get(message.getUrl());
								if (ref != null) {
									// The garbage collector may have cleared the soft reference,
									// leaving bitmap null.
									bitmap = ref.get();
								}
								if (bitmap == null) {
									// no cached bitmap, so show the image's level 1 drawable
									image.setLevel(1);
								} else {
									try {
										// Views reporting isAddToRecycleList get an immutable
										// ARGB_8888 copy rather than the cached bitmap itself.
										image.setImage(message.getUrl(), image
												.isAddToRecycleList() ? bitmap.copy(
												Bitmap.Config.ARGB_8888, false)
												: bitmap, "scale", null);
									} catch (OutOfMemoryError e) {
										LogMgr.error(CLASS_TAG, "Out of Memory! "
												+ message.getUrl());
										// On running out of memory, a collection is requested and
										// the level 1 fallback is shown.
										System.gc();
										image.setLevel(1);
									}
								}
							}
						}
					});
				}
			}
		});
	}
}// end class
