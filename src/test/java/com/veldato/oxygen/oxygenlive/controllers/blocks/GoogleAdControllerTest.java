package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.util.Xml;
import android.view.View;

import com.google.ads.GoogleAdView;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** An AdSense block whose ad fetch fails takes no room on its view. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAdControllerTest {

    private static final String APP_XML = "<app id='523' xv='1'><nav/>"
            + "<block id='31002' type='googleAd' adSenseClientId='ca-pub-1' adSenseCompanyName='Acme'/>"
            + "<view id='5102'><segment anchor='top'/><segment anchor='middle'/>"
            + "<segment anchor='bottom'><block id='31002'/></segment></view></app>";

    @Test
    public void failedFetchHidesTheAd() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(APP_XML));
        AppParser.parseXML(RuntimeEnvironment.getApplication(), parser);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppViewControllerActivity.class)
                .putExtra("view", "5102");
        AppViewControllerActivity activity =
                Robolectric.buildActivity(AppViewControllerActivity.class, intent).setup().get();
        GoogleAdView adView = (GoogleAdView) AppRunner.find(activity.getWindow().getDecorView(), GoogleAdView.class);
        ShadowLooper.idleMainLooper();

        // The ad's layout is left visible unless the listener hears of the failure.
        assertEquals(View.GONE, ((View) adView.getParent()).getVisibility());
    }

}
