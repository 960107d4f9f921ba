/*
 * Starts a direct phone call to the number key; on Android this needs the CALL_PHONE permission.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.veldato.oxygen.oxygenlive.util.Util;

public class CallNumberScript extends Script {

	@Override
	public String getType() {
		return "call";
	}

	@Override
	public boolean exec(Activity context) {
		// The number is appended to tel: without encoding, so a missing number gives a bare tel:
		// URI.
		Intent sendIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+getNumber()));
		context.startActivity(sendIntent);
		return true;
	}

	private String getNumber() {
		return Util.blankIfNull(expandKey("number"));
	}
	
}
