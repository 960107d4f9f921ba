package com.veldato.oxygen.oxygenlive.urlshorteners;

/**
 * Receives the outcome of a URLShortener. The callbacks may arrive on any thread.
 */
public interface URLShortenerDelegate {

	void finishWithResult(String shortUrl);

	void failedWithError(String error);

}
