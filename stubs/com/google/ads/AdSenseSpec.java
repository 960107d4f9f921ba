/*
 * Stand-in for com.google.ads.AdSenseSpec from the old Google AdSense / DoubleClick SDK for
 * Android, which no package registry serves (the current play-services-ads artifact is a different
 * API). An ad service is not rebuilt here; this plain replacement only takes the AdSense request
 * values the app sets (called members only); with no ad service, nothing reads them.
 */
package com.google.ads;

public class AdSenseSpec implements AdSpec {
    public AdSenseSpec(String clientId) {
    }

    public AdSenseSpec setCompanyName(String companyName) {
        return this;
    }

    public AdSenseSpec setAppName(String appName) {
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
        return this;
    }
}
