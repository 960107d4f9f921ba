/*
 * Checks that Util.getAkamaiTokenUrl adds the device id and a token to a fixed video URL when the
 * app has a token window and salt, and returns the URL unchanged when the salt is empty. Each case
 * rebuilds the shared AppResource app from a fresh attribute map, so one test's settings do not
 * carry into the other.
 */
package com.veldato.oxygen.oxygenlive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldato.oxygen.oxygenlive.AppResource;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Util.getAkamaiTokenUrl signs the path of a video URL with the app's Akamai window and salt. */
@RunWith(RobolectricTestRunner.class)
public class AkamaiTokenUrlTest {

    private static final String VIDEO = "http://media.example.com/live/show/clip.m3u8";

    /**
     * Resets the singleton before getApp so attributes from an earlier test cannot carry over;
     * only the window and salt keys are set.
     */
    private static String tokenUrl(String window, String salt) {
        AppResource resource = AppResource.getInstance();
        resource.resetApp();
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("akamaiUrlWindow", window);
        attributes.put("akamaiUrlSalt", salt);
        resource.getApp(attributes);
        return Util.getAkamaiTokenUrl(resource, VIDEO);
    }

    @Test
    public void saltedUrlCarriesDeviceAndToken() {
        String url = tokenUrl("300", "secret");
        String device = AppResource.DEVICE_ID;
        // Only the prefix up to "&token=" is compared; the token text after it is not checked.
        assertTrue(url, url.startsWith(VIDEO + "?u=" + device + "&token="));
    }

    @Test
    public void missingSaltLeavesUrlUnsigned() {
        assertEquals(VIDEO, tokenUrl("300", ""));
    }
}
