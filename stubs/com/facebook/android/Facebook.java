/*
 * Stand-in for com.facebook.android.Facebook from the first Facebook SDK for Android (the no-argument
 * constructor and the four-argument authorize). No package registry serves that version (Maven
 * Central's facebook-android-sdk starts at 3.20.0, a different API). A sign-in service is not
 * rebuilt here: in this plain replacement the session is never valid, authorize and dialog answer
 * their listener at once with an error, and request throws, so callers take their failure paths.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

    private static final String NO_SERVICE = "Facebook service not available";

    /** Callbacks of the sign-in and feed dialogs. */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook() {
    }

    public boolean isSessionValid() {
        return false;
    }

    public void authorize(Activity activity, String applicationId, String[] permissions, DialogListener listener) {
        listener.onError(new DialogError(NO_SERVICE));
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onError(new DialogError(NO_SERVICE));
    }

    public String request(String graphPath, Bundle parameters) throws IOException {
        return request(graphPath, parameters, "GET");
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        throw new IOException(NO_SERVICE + ": " + httpMethod + " " + graphPath);
    }
}
