/*
 * Builds a text block from a "font" attribute through Block.getBlockWithAttributes and checks the
 * FontSpec parsed from it: point size, style and colour. The cases show that a size may carry a
 * "pt" or "p" prefix or none at all, and that style words are accepted in either case.
 */
package com.veldato.oxygen.oxygenlive.models.other;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Typeface;

import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.TextBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FontSpecTest {

    /**
     * The "text" type makes the factory return a TextBlock, so the cast holds.
     */
    private static FontSpec textBlockFont(String font) {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("type", "text");
        attrs.put("font", font);
        return ((TextBlock) Block.getBlockWithAttributes(attrs)).getFontSpec();
    }

    @Test
    public void fontAttributeGivesSizeStyleAndColour() {
        FontSpec spec = textBlockFont("pt18 Bold #FF0000");
        assertEquals(18, spec.getPointSize());
        assertEquals(Typeface.BOLD, spec.getStyle());
        assertEquals(Color.RED, spec.getColor());

        // "bold" and "italic" together combine into BOLD_ITALIC, and the Typeface built from the
        // spec must carry the same style.
        spec = textBlockFont("12 bold italic");
        assertEquals(12, spec.getPointSize());
        assertEquals(Typeface.BOLD_ITALIC, spec.getStyle());
        assertEquals(Typeface.BOLD_ITALIC, spec.getTypeface().getStyle());

        // A bare "p" prefix is read the same way as "pt", giving 16.
        assertEquals(16, textBlockFont("p16").getPointSize());
    }
}
