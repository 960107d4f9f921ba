package com.veldato.oxygen.oxygenlive.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Template formatters: stripHtml drops tags, then decodes character references; a formatter that
 * fails for one value still formats the next.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateStripHtmlTest {

    @Test
    public void stripHtmlDecodesEntitiesAfterTags() {
        assertEquals("Tom & Jerry\u2019s <b> caf\u00e9 &unknown;",
                Template.expand("[[text:<p>Tom &amp; Jerry&#8217;s &lt;b&gt; caf&eacute; &unknown;</p>:stripHtml]]"));
    }

    @Test
    public void formatterThatFailsForOneValueStillFormatsTheNext() {
        assertEquals("soon", Template.expand("[[text:soon:formatDate yyyy]]"));
        assertEquals("1970", Template.expand("[[text:0:formatDate yyyy]]"));
    }
}
