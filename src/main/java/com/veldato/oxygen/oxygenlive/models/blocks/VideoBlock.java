package com.veldato.oxygen.oxygenlive.models.blocks;

import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.util.ConnectionChangeReceiver;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * A Class for Blocks with "type==video"
 */
public class VideoBlock extends Block {
	
	@Override
	public String getType() {
		return "video";
	}

    @Override
    public Class getSettingClass() {
        return null;
    }

    /**
     * The value that we should report as the video's name to reporting suite
     * reportingValue=video title
     */
    public String getReportingValue() {
        // Returned unchanged, so null when reportingValue is absent.
        return expandKey("reportingValue");
    }

    /**
     * controls=None,All,Volume (default: None)
     */
    public String getControls() {
        return Util.blankIfNull(expandKey("controls"));
    }

    public boolean showControlsAll() {
        // Matches are exact and case-sensitive, so "all" sets none of the three flags.
        return getControls().equals("All");
    }

    public boolean showControlsNone() {
        // A blank controls value counts as None, which matches the documented default.
        return getControls().equals("") || getControls().equals("None");
    }

    public boolean showControlsVolume() {
        return getControls().equals("Volume");
    }

    /**
     * The location of the high bit rate video.
     * source=
     */
    public String getSource() {
        return expandKey("source");
    }

    /**
     * The low bit rate video, used when there is no source or the
     * high bit rate video should not be played.
     * lowBitrateUrl	=
     */
    public String getLowBitRateUrl() {
        return expandKey("lowBitrateUrl");
    }

    /*
     * Layer to show while loading:
     * loadingLayer=
     */
    public String getLoadingLayer() {
        return expandKey("loadingLayer");
    }

    public String getLeftButtonImage() {
        return expandKey("leftButtonImage");
    }

    /**
     * This option allows you to resize the button images
     */
	public String getLeftButtonImageCrop() {
		return expandKey("leftButtonImageCrop");
	}

	/**
	 * This can be used to adjust the gravity of the images
	 */
	public String getLeftButtonImageGravity() {
		return expandKey("leftButtonImageGravity");
	}

    public String getRightButtonImage() {
        return expandKey("rightButtonImage");
    }

	public String getRightButtonImageCrop() {
		return expandKey("rightButtonImageCrop");
	}

	public String getRightButtonImageGravity() {
		return expandKey("rightButtonImageGravity");
	}

    public boolean usesAkamai() {
        return Util.getBool(expandKey("akamaiUrlToken"));
    }

    // RHYTHM VIDEO KEYS
    public String getRhythmAppId() {
        return expandKey("rhythmAppId");
    }

    public String getIdentifier() {
        return expandKey("rhythmIdentifier");
    }

    public String getThumbnail() {
        return expandKey("rhythmThumbnail");
    }

    public String getVideoName() {
        return Util.blankIfNull(expandKey("rhythmVideoName"));
    }

    /**
     * Returns the video url. If the user set a quality preference, the low bit rate
     * url is used when low quality is preferred or there is no source; otherwise
     * the choice depends on the connection speed.
     */
    public String getVideoUrl() {
        // A stored vidquality value takes priority over the connection-speed choice in
        // getHighLowVidUrl.
        String vidQuality = DictMgr.getInstance().getDictValueForKey("vidquality");
        boolean isHighQualityPref;
        String videoUrl;

        if (vidQuality != null) {
            isHighQualityPref = Util.getBool(vidQuality);
            videoUrl = getSource();
            String lowBitRateUrl = null;

            // The low bit rate URL is consulted only when high quality is not preferred or source
            // is empty.
            if ((!isHighQualityPref || TextUtils.isEmpty(videoUrl))) {
                lowBitRateUrl = getLowBitRateUrl();
            }

            // Falls back to source when the low URL is empty. For example, with the preference
            // false and lowBitrateUrl empty, source is still used.
            videoUrl = (!TextUtils.isEmpty(lowBitRateUrl)) ? lowBitRateUrl : videoUrl;
        } else {
            videoUrl = getHighLowVidUrl();
        }

        // Blank rather than null when neither URL is set.
        return Util.blankIfNull(videoUrl);
    }

    /**
     * Return the high bit rate video's url if available and on a fast connection;
     * otherwise, return the value of 'lowBitrateUrl' if it is set
     */
    private String getHighLowVidUrl() {
        String videoUrl = getSource();

        // Without a preference, a slow connection or an empty source switches to the low URL, but
        // only if that URL is set.
        if (TextUtils.isEmpty(videoUrl) || !ConnectionChangeReceiver.isHighSpeedConnection()) {
            String lowBitRateUrl = getLowBitRateUrl();
            if (!TextUtils.isEmpty(lowBitRateUrl)) {
                videoUrl = lowBitRateUrl;
            }
        }

        return Util.blankIfNull(videoUrl);
    }

    public boolean shouldDisplayToggleVideoQualityButton() {
        boolean disableHqButton = Util.getBool(expandKey("disableHqButton"));

        // Shown only when both URLs are set and disableHqButton is not true; with one URL there is
        // nothing to switch between.
        return (disableHqButton) ? false : (!TextUtils.isEmpty(getLowBitRateUrl()) && !TextUtils.isEmpty(getSource()));
    }
}
