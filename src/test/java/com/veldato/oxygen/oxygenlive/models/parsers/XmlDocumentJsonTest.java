package com.veldato.oxygen.oxygenlive.models.parsers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSON feeds are read with XPath after JSONtoXML turns them into one &lt;json&gt; document. */
@RunWith(RobolectricTestRunner.class)
public class XmlDocumentJsonTest {

    @Test
    public void jsonObjectFeedIsReadByXPath() {
        XmlDocument doc = new XmlDocument("{\"title\":\"News <1>\",\"items\":[{\"id\":1,\"name\":\"A & B\"},"
                + "{\"id\":2,\"name\":null,\"first name\":\"Jo\"}]}", true);

        assertEquals("News <1>", doc.getStringForXPath("/json/title"));
        assertEquals(2, doc.getIntForXPath("count(/json/items)"));
        assertEquals("A & B", doc.getStringForXPath("/json/items[1]/name"));
        assertEquals("", doc.getStringForXPath("/json/items[2]/name"));
        // a key that is no XML name still gives an element
        assertEquals("Jo", doc.getStringForXPath("/json/items[2]/first_name"));
    }

    @Test
    public void topLevelArrayGetsOneRoot() {
        XmlDocument doc = new XmlDocument("[{\"id\":7},{\"id\":8,\"tags\":[\"x\",\"y\"]}]", true);

        assertEquals(2, doc.getIntForXPath("count(/json/json)"));
        assertEquals("8", doc.getStringForXPath("/json/json[2]/id"));
        assertEquals("y", doc.getStringForXPath("/json/json[2]/tags[2]"));
    }
}
