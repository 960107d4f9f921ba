package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdSenseSpec;
import com.google.ads.AdSpec;
import com.google.ads.AdViewListener;
import com.google.ads.DoubleClickSpec;
import com.google.ads.GoogleAdView;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.GoogleAdBlock;

/**
 * This is the associated controller for the GoogleAdBlock.  It
 * is responsible for displaying the Google Ads for that app.
 */
public class GoogleAdController extends BlockViewController {
    private static final String CLASS_TAG = GoogleAdController.class
            .getSimpleName();

    /** the view containing the ad **/
    private GoogleAdView mAdView;

    /**
     * Layout holding the ad view.
     */
    private RelativeLayout mLayout;

    /** 
     * The ad specification used by the controller.  
     */
    private AdSpec mAdSpec;

    /**
     * Constructor for the GoogleAdController
     * @param block Block containing data source information.
     */
    public GoogleAdController(Block block) {
        super(block);
    }

    @Override
    public Class getBlockClass() {
        return GoogleAdBlock.class;
    }

    /**
     * Handles the AdFetch events.
     */
    private AdViewListener adViewListener = new AdViewListener() {
        /**
         * Called when the Ad is loaded.
         */
        @Override
        public void onFinishFetchAd() {
            // Visibility follows the fetch result: the ad is shown on success and set to GONE on
            // failure, so a failed ad takes no space.
            mLayout.setVisibility(View.VISIBLE);
            if (LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(CLASS_TAG, "Ad Fetched");
            }
        }

        /**
         * Called when the ad is loading.
         */
        @Override
        public void onStartFetchAd() {
            // currently there is no need to handle this listener
        }

        /**
         * Called when an error occurs when trying to load an ad.
         */
        @Override
        public void onAdFetchFailure() {
            mLayout.setVisibility(View.GONE);
            if (LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(CLASS_TAG, "Ad Fetch Error");
            }
        }

        /**
         * Called when ad is clicked.
         */
        @Override
        public void onClickAd() {
            // currently there is no need to handle this listener
        }
    };

    /**
     * Called when the GoogleAdController is first loaded.  It is responsible for creating the UI object (a
     * RelativeLayout) and the containing view (GoogleAdView).
     * @param context a Context object containing state information
     * @return An Android-specific RelativeLayout object used by a Google Ad, or null if required ad values are missing.
     */
    @Override
    public View getViewLayout(AppViewControllerActivity context) {

        // The block passed to the constructor must be a GoogleAdBlock, or this cast fails.
        GoogleAdBlock block = (GoogleAdBlock)this.block;
        boolean isAdHoc = AppResource.getInstance().isAdHocBuild();

        if(block.isDoubleClickAd()){
            // Add the Double Click specific spec object to the view.
            // Making sure we have ad keyname that is required
            // So we don't fail when releasing what would be a bad build
            String keyname = block.getDoubleClickKeyname();
            // With no keyname, a release build shows no ad and returns null. An ad hoc build shows
            // a toast and carries on, because the test keyname below replaces the missing value.
            if (null == keyname) {
                if (!isAdHoc) {
                    return null;
                } else {
                    Toast.makeText(context, "Double Click Keyname missing", Toast.LENGTH_LONG).show();
                }
            }
            // Ad hoc builds always use the test keyname, whatever keyname the block configures.
            if (isAdHoc) {
                // for testing purposes only
                keyname = "sdktest/testing;kw=test";
            }
            DoubleClickSpec spec = new DoubleClickSpec(keyname);

            spec.setSizeProfile(DoubleClickSpec.SizeProfile.XL);
            mAdSpec = spec;
        } else {
            // Making sure all of our ad sense stuff is available
            // So we don't fail when releasing what would be a bad build
            if (isAdHoc) {
                // This check runs only in ad hoc builds; release builds create the spec from
                // whatever values the block holds.
                if ((null == block.getAdSenseClientId()) ||
                    (null == block.getAdSenseCompanyName()) ||
                    (null == block.getAdSenseCompanyName())) {
                        Toast.makeText(context, "One or more Ad Sense required values are missing", Toast.LENGTH_LONG).show();
                        return null;
                    }
            }

            // Add the AdSense specific spec object to the view
            AdSenseSpec spec = new AdSenseSpec(block.getAdSenseClientId())
            .setCompanyName(block.getAdSenseCompanyName())
            .setAppName(block.getAdSenseCompanyName());
            // Test ads are turned on only in ad hoc builds.
            if (isAdHoc) {
                // add special testing for ad hoc builds
                spec.setAdTestEnabled(true);
            }
            mAdSpec = spec;
        }

        // mLayout and mAdView are set only after a spec has been chosen; an early null return
        // leaves both unset.
        mLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.google_ad_layout, null);
        mAdView = (GoogleAdView)mLayout.findViewById(R.id.googleadview);
        mAdView.setAdViewListener(adViewListener);

        setLayoutBackground(context, mLayout, block);

        return mLayout;
    }

    /** Requests ads with the current ad specification, if there is one. */
    @Override
    public void refreshView() {
        // mAdSpec stays null when getViewLayout returned early, and in that case mAdView was never
        // set either.
        if (mAdSpec != null) {
            mAdView.showAds(mAdSpec);
        }
    }
}
