/*
 * Base for objects that react to named events by running lists of scripts. addEvent stores one
 * script list per event name and tags the scripts tied to a view switch with the target view id.
 * handleEvent looks up the list, logs the event through TrackingMgr and runs it with runScripts.
 * Subclasses supply the tracking type and id used for logging. handlesEvent lets callers test
 * whether an event, or a given script class within it, is registered.
 */
package com.veldato.oxygen.oxygenlive.models.other;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.models.other.scripts.Script;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ShowAlertScript;
import com.veldato.oxygen.oxygenlive.models.other.scripts.SwitchViewScript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class EventHandler
{
    public static final String BEFORE_DRAW = "beforeDraw";
    public static final String AFTER_UPDATE = "afterUpdate";

    public static final String TAP_LEFT = "tapLeft";
    public static final String TAP_RIGHT = "tapRight";
    public static final String SWIPE_LEFT = "swipeLeft";
    public static final String SWIPE_RIGHT = "swipeRight";

    public static final String TAP_MARKER = "tapMarker";
    public static final String TAP_DISCLOSURE = "tapDisclosure";
    
    public static final String TIMER_EXPIRATION = "timerExpiration";
    
    public static final String TILT_UP = "tiltUp";
    public static final String TILT_DOWN = "tiltDown";
    public static final String TILT_LEFT = "tiltLeft";
    public static final String TILT_RIGHT = "tiltRight";
    
    public static final String ROTATE_CLOCKWISE = "rotateClockwise";
    public static final String ROTAT_COUNTER_CLOCKWISE = "rotateCounterclockwise";
    
    public static final String INVOKE_PLAYER = "invokePlayer";
    public static final String PLAYBACK_SUCCESS = "playbackSuccess";
    public static final String PLAYBACK_FAILURE = "playbackFailure";
    public static final String PLAYBACK_CANCEL = "playbackCancel";
    
    public static final String SHAKE = "shake";
    
    public static final String TAP = "tap";
    public static final String TAP_POI = "tapPOI";
    public static final String TAP_GPS = "tapGPS";
    public static final String FIRST_USE_EVENT_NAME = "firstUse";
    public static final String LAUNCH = "launch";
    public static final String SEARCH = "search";
    public static final String DONE = "done";
    public static final String TEXT_MSG_CLOSE = "textMessageWindowClosed";
    public static final String EMAIL_CLOSE_EVENT = "emailWindowClosed";

    public static final String FLICK_LEFT = "flickLeft";
    public static final String FLOCK_RIGHT = "flickRight";

    public static final String LOCATION_UPDATE_SUCCESS = "locationUpdateSuccess";
    public static final String LOCATION_UPDATE_FAILURE = "locationUpdateFailure";
    public static final String FACEBOOK_LOGIN_SUCCESS = "facebookLoginSuccess";
    public static final String FACEBOOK_LOGIN_FAILURE = "facebookLoginFailure";
    public static final String FACEBOOK_STATUS_UPDATE_SUCCESS = "facebookStatusUpdateSuccess";
    public static final String FACEBOOK_STATUS_UPDATE_FAILURE = "facebookStatusUpdateFailure";
    public static final String MEDIA_PLAYER_DONE = "mediaPlayerDone";

    public static final String ORIENTATION_CHANGE = "orientationChange";

    public static final String IMAGE_SAVE_SUCCESS = "imageSaveSuccess";
    public static final String IMAGE_SAVE_FAILURE = "imageSaveFailure";
    
    public static final String TWITTER_LOGIN_SUCCESS = "twitterLoginSuccess";
    public static final String TWITTER_LOGIN_FAILURE = "twitterLoginFailure";
    public static final String TWITTER_POST_SUCCESS = "twitterPostSuccess";
    public static final String TWITTER_POST_FAILURE = "twitterPostFailure";
    
    public static final String CLOSE = "close";
    public static final String SELECT = "select";
    
    public static final String PLAY = "play";
    
    public static final String IMAGE_CHANGE = "imageChange";
    
    /**
     * Holds one list per event name; registering the same name again replaces the earlier list.
     */
    protected HashMap<String, ArrayList<Script>> eventMap = new HashMap<String, ArrayList<Script>>();

    public HashMap<String, ArrayList<Script>> getEventMap() {
        return eventMap;
    }

    /**
     * Works in two passes because a showAlert placed before the switchView must also be tagged.
     * Example: [showAlert, switchView view=B, X] sets foundSwitchView to true. The second pass
     * then collects showAlert through the second clause, the switch sets switchViewId to B, and X
     * is collected because switchViewId is set, so both get postSwitchView=B. With several
     * switchView scripts, every tag carries the last one's view id. Classes are compared exactly,
     * so subclasses of these scripts don't count.
     */
    public void addEvent(String eventName, ArrayList<Script> scriptList) {
		boolean foundSwitchView = false;
		String switchViewId = null;
		ArrayList<Script> scriptsAfterSwitchView = new ArrayList<Script>();
		//Scripts that follow a switchView script, and showAlert scripts in an event that
		//contains a switchView script, are tagged with the id of the view being switched to.
		for (Script script : scriptList) {
			if (script.getClass().equals(SwitchViewScript.class)) {
				foundSwitchView = true;
			}
		}
		for (Script script : scriptList) {
			if (!script.getClass().equals(SwitchViewScript.class) && (switchViewId != null ||
					(foundSwitchView && script.getClass().equals(ShowAlertScript.class)))) {
				scriptsAfterSwitchView.add(script);
			} else if (script.getClass().equals(SwitchViewScript.class)) {
				switchViewId = script.getAttribute("view");
			}
		}
		if (scriptsAfterSwitchView.size() > 0) {
			for (Script script : scriptsAfterSwitchView) {
				script.putAttribute("postSwitchView", switchViewId);
			}
		}
        // The caller's list is stored as is, after its scripts' attributes were changed in place
        // above.
        eventMap.put(eventName, scriptList);
    }

    /**
     * Returns true whenever a list is registered, even if running it stops early; an unregistered
     * event is neither logged nor run.
     */
    public boolean handleEvent(Activity context, String eventName, String trackingType, String trackingID) {
        boolean handled = false;
        ArrayList<Script> scriptList = eventMap.get(eventName);
        
        if(scriptList!=null) {
        	TrackingMgr.getInstance().logEvent(eventName, trackingType, trackingID);
            handled = true;
            runScripts(context, scriptList);
        }
        
        return handled;
    }
    
    /**
     * Runs the scripts in order, skipping null entries, and stops at the first script whose exec
     * or execIfEnabled returns false.
     */
    public static void runScripts(Activity context, List<Script> scriptList) {
		boolean alreadyHandledViewSwitch = false;
		for (Script script : scriptList) {
			if (script == null) {
				continue;
			}
			//Scripts tagged to run after a view switch may be skipped here.
			if (script.handlePostSwitchView(alreadyHandledViewSwitch)) {
				continue;
			}
			if (script.getClass().equals(SwitchViewScript.class)) {
				// A disabled switchView is skipped without setting the flag, so later tagged
				// scripts behave as if no switch occurred.
				if (!script.isEnabled()) {
					continue;
				}
				alreadyHandledViewSwitch = true;
				if (!script.exec(context)) {
					break;
				}
			} else {
				if (!script.execIfEnabled(context)) {
					break;
				}
			}
		}
    }
    
    public boolean handleEvent(Activity context, String eventName) {
        return handleEvent(context, eventName, getTrackingType(), getTrackingID());
    }
    
    public abstract String getTrackingType();
    public abstract String getTrackingID();
    
    public boolean handlesEvent(String eventName) {
        return eventMap.containsKey(eventName);
    }
    
    /**
     * Matches the exact class only and ignores null entries; it also returns false when the event
     * isn't registered.
     */
    public boolean handlesEvent(String eventName, Class scriptClass) {
        ArrayList<Script> scriptList = eventMap.get(eventName);
        if( scriptList!=null ) { //this event is handled by this View.
            for(Script script : scriptList) {
                if( script!=null && script.getClass().equals(scriptClass) ) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Lists events in HashMap order, each followed by the descriptions of its scripts.
     */
    public String getDescription() {
        String buffer = "";
        for(String eventName : eventMap.keySet()) {
        	buffer += "\n   event \""+eventName+"\"";
        	for(Script script : eventMap.get(eventName)) {
        		buffer += "\n     "+script.getDescription();
        	}
        }
        return buffer;
    }
}
