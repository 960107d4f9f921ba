package com.veldato.oxygen.oxygenlive.urlshorteners;

import com.veldato.oxygen.oxygenlive.util.URLRequest;
import com.veldato.oxygen.oxygenlive.util.URLRequestDelegate;

/**
 * Shortens one URL through a web service. start() runs the request on a worker thread, and the
 * delegate hears the result there.
 */
public abstract class URLShortener implements URLRequestDelegate {

	public static final String TYPE_BITLY = "bitly";

	private String mUrl;
	private URLShortenerDelegate mDelegate;

	/**
	 * Gives the shortener for a type name, or null when the type is empty or unknown, which means
	 * no shortening.
	 */
	public static URLShortener getUrlShortenerWithType(String type) {
		if (TYPE_BITLY.equalsIgnoreCase(type)) {
			return new BitlyURLShortener();
		}
		return null;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void start(URLShortenerDelegate delegate) {
		mDelegate = delegate;
		new URLRequest(getRequestUrl(mUrl)).startInBackground(this);
	}

	/**
	 * The service request that shortens longUrl.
	 */
	protected abstract String getRequestUrl(String longUrl);

	/**
	 * The short URL in the service's response, or null when the response reports no result.
	 */
	protected abstract String getShortUrl(String response);

	@Override
	public void finishWithData(StringBuilder data) {
		String shortUrl = getShortUrl(data.toString());
		if (shortUrl != null) {
			mDelegate.finishWithResult(shortUrl);
		} else {
			mDelegate.failedWithError(data.toString());
		}
	}

	@Override
	public void finishWithFile(String filePath) {
		// Shortener requests never save to a file.
	}

	@Override
	public void failedWithError(String error) {
		mDelegate.failedWithError(error);
	}
}
