/*
 * Stand-in for Akamai's URL token authentication library (com.akamai.authentication.URLToken),
 * which no package registry serves; written from this app's caller (Util.getAkamaiTokenUrl). It
 * makes its own token format, not Akamai's: a server that checks these tokens must use the same rule.
 */
package com.akamai.authentication;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Time-limited URL tokens. */
public class URLToken {

	/**
	 * Appends a token to a path: param=EXPIRY_HASH, where EXPIRY is now + window (seconds since
	 * the epoch) and HASH is the hex SHA-256 of salt, path (with any query) and EXPIRY joined by
	 * '|'. Whoever knows the salt can check the URL and its expiry; changing the path, the window
	 * or the salt changes the token.
	 */
	public static class URLTokenFactory {

		public String generateURL(String path, String param, long window, String salt, long now) {
			long expiry = now + window;
			String hash = sha256Hex(salt + "|" + path + "|" + expiry);
			String separator = path.indexOf('?') == -1 ? "?" : "&";
			return path + separator + param + "=" + expiry + "_" + hash;
		}

		private static String sha256Hex(String text) {
			try {
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
				return String.format("%064x", new BigInteger(1, digest));
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
