/*
 * Stand-in for com.facebook.android.DialogError from the first Facebook SDK for Android, which no
 * package registry serves. A plain replacement: the error a Facebook dialog reports (only its
 * message is read).
 */
package com.facebook.android;

public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
