/*
 * Hosts an ad view built from the block's app id and ad type. Each refresh hides it, and it is
 * shown again only when the listener reports an ad ready. On failure an interstitial block fires
 * its "close" event, while a banner stays hidden.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.RhythmAdBlock;
import com.qualara.android.ad.AdManager;
import com.qualara.android.ad.AdView;

public class RhythmAdController extends BlockViewController {

	private RelativeLayout mLayout;
	private AdView mAdView;
	private AppViewControllerActivity mContext;

	public RhythmAdController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return RhythmAdBlock.class;
	}
	
	@Override
	public RhythmAdBlock getBlock() {
		return (RhythmAdBlock) this.block;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		RhythmAdBlock b = getBlock();
		String appId = b.getAppId();
		int adType = b.getAdType();
		RelativeLayout v = null;
		// With no app id or an invalid ad type, no view is built and null is returned; refreshView
		// and handleAdFailed need the views built here.
		if (appId != null && adType != RhythmAdBlock.INVALID_AD) {
			// The app id is set through a static AdManager call before the AdView is inflated.
			AdManager.setAppId(appId);
			LayoutInflater inflater = LayoutInflater.from(context);
			mLayout = (RelativeLayout) inflater.inflate(R.layout.rhythm_ad_layout, null);
			setLayoutBackground(context, mLayout, block);
			mAdView = (AdView) mLayout.findViewById(R.id.adview_rhythm);
			// Ad hoc builds request test ads.
			if (AppResource.getInstance().isAdHocBuild()) {
				mAdView.setTestMode(true);
			}
			mAdView.setAdStatusListener(adListener);
			mAdView.setAdType(adType);
			v = mLayout;
		}
		return v;
	}

	@Override
	public void refreshView() {
		// Interstitials hide only the ad view, banners the whole layout, until onAdReady shows
		// both again.
		if (getBlock().isInterstitial()) {
			mAdView.setVisibility(View.GONE);
		} else {
			mLayout.setVisibility(View.GONE);
		}
		mAdView.refreshAd();
	}

	private AdManager.AdStatusListener adListener = new AdManager.AdStatusListener() {
		public void onNoAdAvailable(AdView arg0) {
			handleAdFailed();
		}

		public void onLoadError(AdView arg0, int arg1) {
			handleAdFailed();
		}

		public void onAdReady(AdView arg0) {
			mLayout.setVisibility(View.VISIBLE);
			mAdView.setVisibility(View.VISIBLE);
		}

		public void onAdReceived(AdView arg0) {

		}

		public void onAdClick(AdView adView) {
			
		}
	};
	
	/**
	 * Interstitials are closed through the block's "close" event; banners just stay collapsed.
	 */
	public void handleAdFailed() {
		RhythmAdBlock block = getBlock();
		if(block.isInterstitial()) {
			mAdView.setVisibility(View.GONE);
			block.handleEvent(mContext, "close");
		} else {
			mLayout.setVisibility(View.GONE);
		}
	}
}
