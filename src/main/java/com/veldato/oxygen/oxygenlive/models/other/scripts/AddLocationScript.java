/*
 * Saves a named location built from the name, latitude and longitude keys, each blank when missing
 * and trimmed.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.models.other.ESLocation;
import com.veldato.oxygen.oxygenlive.util.Util;

public class AddLocationScript extends Script {

	@Override
	public String getType() {
		return "loc_add";
	}

	@Override
	public boolean exec(Activity context) {
		// Coordinates go to ESLocation as strings with no numeric check here, so blank or
		// non-numeric values reach it unchanged.
		ESLocation location = new ESLocation(getName(), getLatitude(), getLongitude());
		location.save();
		return true;
	}

	private String getName() {
		return Util.blankIfNull(expandKey("name")).trim();
	}
	
	private String getLatitude() {
		return Util.blankIfNull(expandKey("latitude")).trim();
	}
	
	private String getLongitude() {
		return Util.blankIfNull(expandKey("longitude")).trim();
	}
}
