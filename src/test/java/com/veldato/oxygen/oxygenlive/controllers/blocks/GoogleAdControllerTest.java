package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.ads.GoogleAdView;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** An AdSense block whose ad fetch fails takes no room on its view. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAdControllerTest {

    private static final String APP_XML = "<app id='523' xv='1'><nav/>"
            + "<block id='31002' type='googleAd' adSenseClientId='ca-pub-1' adSenseCompanyName='Acme'/>"
            + "<view id='5102'><segment anchor='top'/><segment anchor='middle'/>"
            + "<segment anchor='bottom'><block id='31002'/></segment></view></app>";

    @Test
    public void failedFetchHidesTheAd() throws Exception {
        AppViewControllerActivity activity = AppRunner.openView(APP_XML, "5102");
        GoogleAdView adView = AppRunner.find(activity.getWindow().getDecorView(), GoogleAdView.class);
        ShadowLooper.idleMainLooper();

        // The ad's layout is left visible unless the listener hears of the failure.
        assertEquals(View.GONE, ((View) adView.getParent()).getVisibility());
    }

}
