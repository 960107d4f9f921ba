package com.veldato.oxygen.oxygenlive.twitter;

/**
 * Outcome of the Twitter authorize page. A null error means the user cancelled.
 */
public interface TwitterAuthorizationListener {

	void didFailWithError(String error);

	void didFinishWithOauthVerifier(String oauthVerifier);

}
