/*
 * Stand-in for com.google.ads.DoubleClickSpec from the old Google AdSense / DoubleClick SDK for
 * Android, which no package registry serves (the current play-services-ads artifact is a different
 * API). An ad service is not rebuilt here; this plain replacement only takes the DoubleClick request
 * values the app sets (called members only); with no ad service, nothing reads them.
 */
package com.google.ads;

public class DoubleClickSpec implements AdSpec {

    /** Ad size profile; the app asks only for XL. */
    public enum SizeProfile {
        XL
    }

    public DoubleClickSpec(String keyname) {
    }

    public DoubleClickSpec setSizeProfile(SizeProfile sizeProfile) {
        return this;
    }
}
