/*
 * Stand-in for com.facebook.android.FacebookError from the first Facebook SDK for Android, which
 * no package registry serves. A plain replacement: the error the Facebook service reports (only its
 * message is read). The stand-in Facebook service never reports one.
 */
package com.facebook.android;

public class FacebookError extends Throwable {
    private static final long serialVersionUID = 1L;
}
