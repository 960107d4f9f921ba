/*
 * Stand-in for com.google.ads.AdSenseSpec from the old Google AdSense / DoubleClick SDK for
 * Android, which no package registry serves (the current play-services-ads artifact is a different
 * API). An ad service is not rebuilt here; this plain replacement only keeps the AdSense request
 * values the app sets (called members only).
 */
package com.google.ads;

public class AdSenseSpec implements AdSpec {
    private final String mClientId;
    private String mCompanyName;
    private String mAppName;
    private boolean mAdTestEnabled;

    public AdSenseSpec(String clientId) {
        mClientId = clientId;
    }

    public AdSenseSpec setCompanyName(String companyName) {
        mCompanyName = companyName;
        return this;
    }

    public AdSenseSpec setAppName(String appName) {
        mAppName = appName;
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
        mAdTestEnabled = adTestEnabled;
        return this;
    }
}
