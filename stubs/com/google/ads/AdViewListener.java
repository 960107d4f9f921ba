/*
 * Stand-in for com.google.ads.AdViewListener from the old Google AdSense / DoubleClick SDK for
 * Android, which no package registry serves (the current play-services-ads artifact is a different
 * API). A plain replacement: the callbacks GoogleAdView gives about an ad fetch.
 */
package com.google.ads;

public interface AdViewListener {
    void onStartFetchAd();

    void onFinishFetchAd();

    void onClickAd();

    void onAdFetchFailure();
}
