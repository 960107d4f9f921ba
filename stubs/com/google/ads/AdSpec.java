/*
 * Stand-in for com.google.ads.AdSpec from the old Google AdSense / DoubleClick SDK for Android,
 * which no package registry serves (the current play-services-ads artifact is a different API).
 * An ad service is not rebuilt here; this plain replacement is only the common type of the ad
 * requests that GoogleAdView.showAds takes.
 */
package com.google.ads;

public interface AdSpec {
}
