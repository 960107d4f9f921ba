/*
 * Stand-in for com.google.ads.GoogleAdView from the old Google AdSense / DoubleClick SDK for
 * Android, which no package registry serves (the current play-services-ads artifact is a different
 * API). An ad service is not rebuilt here: this plain replacement is an empty view, inflated from a
 * layout, that takes the ad request and tells its listener, on the main thread, that the fetch
 * started and then failed (there is no ad to show).
 */
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GoogleAdView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdViewListener mListener;

    public GoogleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdViewListener(AdViewListener listener) {
        mListener = listener;
    }

    public void showAds(AdSpec adSpec) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdViewListener listener = mListener;
                if (listener != null) {
                    listener.onStartFetchAd();
                    listener.onAdFetchFailure();
                }
            }
        });
    }
}
