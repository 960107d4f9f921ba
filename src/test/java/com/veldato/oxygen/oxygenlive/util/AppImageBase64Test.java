/*
 * Builds a 20 by 30 PNG in memory and encodes it as MIME base64 with a line break every 40
 * characters. It then checks that AppImage.getImageWithPath, given that text where a path would
 * go, returns a bitmap of the same size.
 */
package com.veldato.oxygen.oxygenlive.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images stored as base64 text in a data source (long names) are decoded by AppImage. */
@RunWith(RobolectricTestRunner.class)
public class AppImageBase64Test {

    @Test
    public void base64TextWithLineBreaksDecodesToTheImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The line breaks check that wrapped base64 is decoded, not only a single unbroken line.
        String text = java.util.Base64.getMimeEncoder(40, "\n".getBytes()).encodeToString(png.toByteArray());

        // The asserts expect the PNG's own 20 by 30 size back, although zero sizes are passed
        // here.
        Bitmap image = AppImage.getImageWithPath(null, text, 0, 0);
        assertEquals(20, image.getWidth());
        assertEquals(30, image.getHeight());
    }
}
