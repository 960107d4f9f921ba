/*
 * Publishes a Facebook story through FacebookMgr using the prompt, link, image and description
 * keys, which are URI-encoded before being passed on. Returns false only when no manager is
 * available.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.net.Uri;

import com.veldato.oxygen.oxygenlive.managers.FacebookMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

public class FacebookPostScript extends Script 
{
	@Override
	public String getType() 
	{ 	return "facebook_post";		}
	
	private String getPrompt()
	{	return Uri.encode(Util.blankIfNull(expandKey("prompt")));	}

	private String getLinkText()
	{	return Uri.encode(Util.blankIfNull(expandKey("linkText")));	}

	private String getLinkUrl() 
	{	return Uri.encode(Util.blankIfNull(expandKey("linkUrl")));	}

	private String getImageUrl()
	{	return Uri.encode(Util.blankIfNull(expandKey("imageUrl")));	}

	/**
	 * Silent posts get the description unchanged. Otherwise line separators become two spaces
	 * before encoding, so "a\nb" becomes "a%20%20b".
	 */
	private String getFBDescription()
	{	
		String description = Util.blankIfNull(expandKey("description"));
		if (isSilent())
		{
			return description;
		}
		else
		{
			description = description.replaceAll(System.getProperty("line.separator"), "  ");
			return Uri.encode(description);	
		}
	}
	
	private boolean isSilent()
	{	return Util.getBool(expandKey("silent"));	}
	
	@Override
	public boolean exec(Activity context) 
	{
		boolean retVal = false;
		FacebookMgr fMgr = FacebookMgr.getInstance(context); 
		if(fMgr != null) 
		{
			fMgr.publishStoryWithPrompt(context, getPrompt(), getLinkText(), 
					getLinkUrl(), getImageUrl(), getFBDescription(), isSilent(), getReportingValue());
			retVal = true;
		}
		return retVal;
		
	}

}
