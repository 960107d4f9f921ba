/*
 * Sends a request to the expanded url key and always reports success; a null url sends nothing,
 * but an empty one is still requested.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.util.URLRequest;

public class GetUrlScript extends Script {

	@Override
	public String getType() {
		return "url_get";
	}

	@Override
	public boolean exec(Activity context) {
		String url = getUrl();
		if(url != null) {
			new URLRequest(url).start(null);
		}
		return true;
	}

	private String getUrl()
	{	return expandKey("url");	}
	
}
