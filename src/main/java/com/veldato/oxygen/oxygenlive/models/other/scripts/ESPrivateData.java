/*
 * Holds static configuration values: char arrays for social and link-shortening service
 * credentials, and a map from image names to bundled file names. A static initializer fills the
 * map when the class loads.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import java.util.HashMap;

public final class ESPrivateData
{
	/**
	 * Each char array ends with a zero char, which counts toward its length, so readers must stop
	 * at that terminator rather than use the full array.
	 */
	public static final char[] ESFacebookApiKey = {'F','B','_','A','P','I','_','K','E','Y',0};
	public static final char[] ESFacebookAppSecret = {'F','B','_','A','P','P','_','S','E','C','R','E','T',0};
	public static final char[] ESTwitterConsumerKey = {'T','W','_','C','O','N','S','U','M','E','R','_','K','E','Y',0};
	public static final char[] ESTwitterConsumerSecret = {'T','W','_','C','O','N','S','U','M','E','R','_','S','E','C','R','E','T',0};
	public static final char[] ESTwitPicApiKey = {0};
	public static final char[] ESBitlyApiKey = {0};
	public static final char[] ESBitlyLogin = {0};
	/**
	 * Lookups by image name return the mapped file name, or null for names that are not listed.
	 */
	public static final HashMap<String,String> ImageNameToFileNameMap = new HashMap<String,String>();

	static {
		ImageNameToFileNameMap.put("ajax-loader.gif","mf_523_9691.gif");
		ImageNameToFileNameMap.put("ajax-loader.gif","mf_523_9692.gif");
		ImageNameToFileNameMap.put("bg_profilepage.jpg","mf_523_9699.jpg");
		ImageNameToFileNameMap.put("gif-animation_no_dither.gif","mf_523_9720.gif");
		ImageNameToFileNameMap.put("img_oxlivelogo.png","mf_523_9736.png");
		ImageNameToFileNameMap.put("img_profile_facebook.jpg","mf_523_9737.jpg");
		ImageNameToFileNameMap.put("img_profile_oxygen.jpg","mf_523_9738.jpg");
		ImageNameToFileNameMap.put("img_profile_twitter.jpg","mf_523_9739.jpg");
		ImageNameToFileNameMap.put("ipad_bg_main.jpg","mf_523_9748.jpg");
		ImageNameToFileNameMap.put("loader_circle.gif","mf_523_9766.gif");
		ImageNameToFileNameMap.put("poll.html","mf_523_9770.html");
		ImageNameToFileNameMap.put("transparent.png","mf_523_9772.png");
	}
}
