package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;

/**
 * A Class for Blocks with "type==rhythmAd"
 */
public class RhythmAdBlock extends Block {
	/**
	 * Returned by getAdType when adType matches neither known value.
	 */
	public static int INVALID_AD = -1234;

	@Override
	public String getType() {
		return "rhythmAd";
	}

    @Override
    public Class getSettingClass() {
        return null;
    }

	@Override
	public int getDefaultHeight() {
		return AppResource.getInstance().getScaledDimension(50);
	}

	private static final String INTERSTITIAL = "Interstitial";
	private static final String BANNER = "Banner";
	private static final String ADTYPE = "adType";
	
	/**
	 * @return 2 for an interstitial, 1 for a banner, otherwise INVALID_AD
	 */
	public int getAdType() {
		String adType = expandKey(ADTYPE);
		// Interstitial and Banner both match in any case.
		return (INTERSTITIAL.equalsIgnoreCase(adType))? 2 :
		(BANNER.equalsIgnoreCase(adType))? 1 : INVALID_AD;
	}
	
	public boolean isInterstitial() {
		String adType = expandKey(ADTYPE);
		// Same case-insensitive test as getAdType, so this is true exactly when getAdType returns
		// 2.
		return INTERSTITIAL.equalsIgnoreCase(adType);
	}

	
	public static final String APP_ID = "appId";
	public String getAppId() {
		return expandKey(APP_ID);
	}
}
