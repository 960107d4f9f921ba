package com.veldato.oxygen.oxygenlive.urlshorteners;

import android.net.Uri;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ESPrivateData;
import com.veldato.oxygen.oxygenlive.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shortens through the bit.ly v3 shorten call, signed with the app's bit.ly login and API key.
 */
public class BitlyURLShortener extends URLShortener {
	private static final String CLASS_TAG = BitlyURLShortener.class.getSimpleName();

	private static String sServiceUrl = "http://api.bitly.com/v3/shorten";

	/**
	 * The address of the shorten call.
	 */
	public static void setServiceUrl(String serviceUrl) {
		sServiceUrl = serviceUrl;
	}

	@Override
	protected String getRequestUrl(String longUrl) {
		return Uri.parse(sServiceUrl).buildUpon()
				.appendQueryParameter("login", Util.getESPrivateString(ESPrivateData.ESBitlyLogin))
				.appendQueryParameter("apiKey", Util.getESPrivateString(ESPrivateData.ESBitlyApiKey))
				.appendQueryParameter("longUrl", longUrl)
				.appendQueryParameter("format", "json")
				.build().toString();
	}

	/**
	 * Reads data.url from a reply whose status_code is 200.
	 */
	@Override
	protected String getShortUrl(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("status_code") == 200) {
				String url = json.getJSONObject("data").optString("url");
				return url.length() > 0 ? url : null;
			}
		} catch (JSONException e) {
			LogMgr.warn(CLASS_TAG, e);
		}
		return null;
	}
}
