package com.veldato.oxygen.oxygenlive.reporting;

import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParser;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** A &lt;reporting&gt; element of app.xml picks the reporting manager by its type. */
@RunWith(RobolectricTestRunner.class)
public class ReportingMgrTest {

    @Test
    public void flurryReportingElementTurnsOnFlurry() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<app id='1' name='A' version='1.0' build='1' xv='1'>"
                + "<reporting type='Flurry'><var name='apiKey' value='K'/></reporting></app>"));
        AppParser.parseXML(RuntimeEnvironment.getApplication(), parser);

        assertTrue(TrackingMgr.getInstance().hasFlurry());
        // events of a configured manager go to the log without failing
        TrackingMgr.getInstance().logShare("twitter", "id1", ReportingMgr.ReportingLogResult.Success);
        FlurryReportingMgr.onStartSession(RuntimeEnvironment.getApplication());
    }
}
