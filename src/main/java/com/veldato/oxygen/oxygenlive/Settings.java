/*
 * Shows the app's preference screen, loaded from an XML resource, and reports the session start
 * and stop to the reporting manager. If the shared app object is gone, the screen relaunches the
 * splash screen and finishes instead. The about-client entry opens a view controller activity and
 * names the view to show. Menu choices, and a back press when there is no history, are handed to
 * the app's settings navigation entries as "switch" events, after which this screen finishes.
 */
package com.veldato.oxygen.oxygenlive;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.reporting.FlurryReportingMgr;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.TextViewPreference;

public class Settings extends PreferenceActivity
{

/*****************
Activity methods     
*/
    
    @Override
   	protected void onStart() 
   	{
   		FlurryReportingMgr.onStartSession(this);
   		super.onStart();
   	}
    
    @Override
   	protected void onStop() 
   	{
   		FlurryReportingMgr.onEndSession(this);
   		super.onStop();
   	}
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The app object comes from a shared singleton, and the code below reads from it. When it
		// is null, history is cleared and the splash screen is started before this activity
		// finishes.
		if (null == AppResource.getInstance().getApp())
		{
		  //if for some reason the app has been trashed start splash screen
		  AppResource.getInstance().clearHistory();
		  startActivity(new Intent(this, SplashScreen.class));
		  AppResource.getInstance().setCurrentAppViewControllerActivity(null);
		  this.finish();
		  return;
		}
		addPreferencesFromResource(R.xml.settings);
		final TextViewPreference aboutClientPref =  (TextViewPreference) findPreference("aboutclient");
		if (null != aboutClientPref) {
			aboutClientPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference preference)
				{
					Intent listIntent = new Intent(Settings.this, AppViewControllerActivity.class);
					// The preference's dialog title is passed as the "view" extra, which tells the
					// opened activity what to show.
					listIntent.putExtra("view", aboutClientPref.getDialogTitle());
					AppResource.getInstance().incrementHistoryStackCounter(Settings.this);
					Settings.this.startActivity(listIntent);
					return true;
				}
			});
		}
		TrackingMgr.getInstance().logActivity("0", "Info/Setting");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    boolean success = Util.setMenuItems(menu, getResources(),  9999);
	    super.onCreateOptionsMenu(menu);
	    return success;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        int menuItem = item.getItemId();
        AppResource.getInstance().clearHistory();
		// The menu item id is used directly as an index into the settings list, so item ids must
		// match positions in that list.
		boolean result = AppResource.getInstance().getApp().getNav(null).getSettings().get(menuItem).handleEvent(this ,"switch");
		if (!isFinishing())
		  this.finish();
		return result;
	}    
    
	@Override      
	public boolean onKeyDown( int keyCode, KeyEvent event  ) {           
	    // Only the first back event counts, and repeats fall through to default handling.
	    if( KeyEvent.KEYCODE_BACK == keyCode  && event.getRepeatCount() == 0   )
	    {
	    	if (!AppResource.getInstance().hasHistory()){
	    		// With no history, back switches to the first settings entry. It then finishes
	    		// this screen and returns false.
	    		AppResource.getInstance().getApp().getNav(null).getSettings().get(0).handleEvent(this ,"switch");
	    		this.finish();
	    		return false;
	    	}
	    }
		return super.onKeyDown(keyCode, event);
	}

}
