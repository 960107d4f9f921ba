package com.veldato.oxygen.oxygenlive.util;

/**
 * Base64 decoding of image text stored in data sources (AppImage.getDBImage).
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * Decodes base64 text. Line breaks and other characters outside the base64 alphabet are
	 * skipped. Empty or malformed input gives an empty array.
	 */
	public static byte[] decodeFast(String s) {
		if (s == null || s.length() == 0) {
			return new byte[0];
		}
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
