/*
 * Starts a Facebook login through the FacebookMgr for the given activity, and reports true even
 * when no manager is returned.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.managers.FacebookMgr;

public class FacebookLoginScript extends Script 
{
	@Override
	public String getType() 
	{	return "facebook_login";		}

	@Override
	public boolean exec(Activity context) 
	{		
		FacebookMgr fMgr = FacebookMgr.getInstance(context); 
		if(fMgr != null) 
		{ fMgr.login(context); }
		return true;
	}
	
}
