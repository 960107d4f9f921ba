/*
 * Builds the app model from an XML pull-parser stream, by default the app.xml asset, in a single
 * forward pass. parseXML keeps one local slot per element kind: app, nav, block, segment, view,
 * setting, data source, table, field and reporting manager. Each start tag fills its slot from the
 * tag's attributes, and the matching end tag hands the finished object to its parent and clears
 * the slot. Parents are therefore found from which slots are non-null, not from a real stack. The
 * outcome of the last parse is kept in static fields that getErrorLineNumber and hadParseError
 * read afterwards, so every caller shares it.
 */
package com.veldato.oxygen.oxygenlive.models.parsers;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.DataSource;
import com.veldato.oxygen.oxygenlive.datasource.Field;
import com.veldato.oxygen.oxygenlive.datasource.PrimaryTable;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataSource;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalField;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalPrimaryTable;
import com.veldato.oxygen.oxygenlive.datasource.remote.RemoteDataSource;
import com.veldato.oxygen.oxygenlive.datasource.remote.RemoteField;
import com.veldato.oxygen.oxygenlive.datasource.remote.RemotePrimaryTable;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.other.App;
import com.veldato.oxygen.oxygenlive.models.other.ESView;
import com.veldato.oxygen.oxygenlive.models.other.Nav;
import com.veldato.oxygen.oxygenlive.models.other.Segment;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ESEventScripts;
import com.veldato.oxygen.oxygenlive.models.other.scripts.Script;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.reporting.ReportingMgr;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the app.xml file and creates the various objects that comprise the
 * app object.
 */
public class AppParser {

    private static final String CLASSTAG = AppParser.class.getSimpleName();
    /**
     * Written only by parseXML. They are reset at the start of each parse and set when an
     * XmlPullParserException ends it; any other exception leaves them at 0 and false.
     */
    private static int errorLineNumber = 0;
    private static boolean hadParseError = false;

    /**
     * Attribute key and value that pick RemoteDataSource over LocalDataSource for a dataSource
     * element. The comparison is case-sensitive, so "Remote" falls back to a local source.
     */
    private static final String TYPE = "type";
    private static final String REMOTE = "remote";

    /**
     * Passing a null parser makes the two-argument overload open the bundled asset through
     * getApplXmlPullParser.
     */
    public static boolean parseXML(Context context) {
        return AppParser.parseXML(context, (XmlPullParser)null);
    }

    /**
     * Returns true when the end of the document is reached and false when any exception stops the
     * walk. Objects attached before the failure stay attached. A caller-supplied parser is read
     * from its current event onward.
     */
    public static boolean parseXML(Context context, XmlPullParser xpp) {
        App app = null;
        Nav nav = null;
        Block block = null;
        ESView view = null;
        Segment segment = null;
        Setting setting = null;
        ReportingMgr reportingMgr = null;
        PrimaryTable primaryTable = null;
        DataSource dataSource = null;
        Field field = null;

        String eventName = null;
        String eventMethod = null;
        String elementName;

        // navSections is the cap on block-less settings, taken from the nav element.
        // curSectionCount counts those settings over the whole document and is never reset, so
        // several nav elements share one cap.
        int navSections = 0;
        int curSectionCount = 0;

        // Reset before any work so the getters never report a previous parse.
        hadParseError = false;
        errorLineNumber = 0;

        try {
            if(xpp == null) {
                xpp = AppParser.getApplXmlPullParser();
            }

            // The current event is handled before the first next(), so a parser already on a start
            // tag has that tag processed. START_DOCUMENT and text events fall through the switch
            // untouched.
            int eventType = xpp.getEventType();

            while(true) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        elementName = xpp.getName();

                        if (elementName.equalsIgnoreCase("app")) {
                            // Several later steps dereference app without a check: a nav, a block
                            // inside a segment, and the end of a block, view or dataSource. If no
                            // app element came first, they throw NullPointerException and the
                            // outer catch makes parseXML return false.
                            app = AppResource.getInstance().getApp(AppParser.getAttributeMap(xpp));

                        } else if (elementName.equalsIgnoreCase("nav")) {
                            nav = app.getNav(AppParser.getAttributeMap(xpp));
                            // Example: sections="2" lets the first two block-less settings
                            // through; a third is skipped, so its end tag finds setting null and
                            // attaches nothing.
                            navSections = nav.getSections();

                        } else if (elementName.equalsIgnoreCase("setting")) {
                            if(block != null) {
                                // The block decides the Setting subclass. Reflection looks up its
                                // public constructor taking a HashMap and calls it with the tag's
                                // attributes.
                                Class sc = block.getSettingClass();

                                if (sc != null) {
                                    try {
                                        Constructor cons = sc.getConstructor(HashMap.class);
                                        setting = (Setting) cons.newInstance(AppParser.getAttributeMap(xpp));

                                    } catch (Exception ex) {
                                        // A failed lookup or construction is only logged. setting
                                        // keeps its previous value, normally null because each
                                        // setting end tag clears it, so nothing is attached for
                                        // this element.
                                        LogMgr.error(CLASSTAG, ex);
                                    }
                                }

                            } else {
                                // Settings outside a block are limited to the nav's section count
                                if(curSectionCount < navSections) {
                                    setting = new Setting(AppParser.getAttributeMap(xpp));
                                    ++curSectionCount;
                                }
                            }

                        } else if (elementName.equalsIgnoreCase("event")) {
                            // Name and method are held until the event end tag. By then any nested
                            // elements have closed, so the innermost still-open owner receives the
                            // script.
                            eventName = xpp.getAttributeValue(null, "name");
                            eventMethod = xpp.getAttributeValue(null, "method");

                        } else if (elementName.equalsIgnoreCase("block")) {
                            /**
                             * Inside a segment, a block refers to one that
                             * has already been defined, so it is looked up
                             * by its id. Otherwise a new block is created
                             * from the attributes.
                             */
                            if (segment != null) {
                                String bID = xpp.getAttributeValue(null, "id");
                                // If no block has that id, the slot stays null and the matching
                                // end tag adds nothing to the segment.
                                block = app.getBlockByBlockID(bID);

                            } else {
                                // Outside a segment the block is a new definition, and its end tag
                                // registers it on the app so later segments can look it up by id.
                                block = Block.getBlockWithAttributes(AppParser.getAttributeMap(xpp));
                            }

                        } else if (elementName.equalsIgnoreCase("segment")) {
                            segment = new Segment();
                            // The anchor serves as the key under which the view stores this
                            // segment. When it equals "middle", it also flags each block the
                            // segment references.
                            segment.setAnchor(xpp.getAttributeValue(null, "anchor"));

                        } else if (elementName.equalsIgnoreCase("view")) {
                            // The view collects segments and events until its end tag registers it
                            // on the app.
                            view = new ESView(AppParser.getAttributeMap(xpp));

                        } else if (elementName.equalsIgnoreCase("dataSource") && app != null) {
                            // check to see if this is remote or local
                            HashMap<String, String> map = AppParser.getAttributeMap(xpp);
                            // Example: type="remote" yields a RemoteDataSource, while a missing
                            // type or any other value yields a LocalDataSource. A dataSource
                            // before any app element is ignored, and so are its tables and fields,
                            // since dataSource stays null.
                            String type = map.get(TYPE);
                            // if type is remote, we need to instantiate this as a RemoteDataSource object
                            if(type != null && type.equals(REMOTE)){
                                dataSource = new RemoteDataSource(map);
                            }
                            else{
                                // default to local datasource
                                dataSource = new LocalDataSource(map);
                            }

                        } else if (elementName.equalsIgnoreCase("table")) {
                            // The table type follows the type of the enclosing data source.
                            if(dataSource != null){
                                // The exact-class check means only LocalDataSource itself gets
                                // local tables; any other DataSource type, including a subclass of
                                // LocalDataSource, gets a RemotePrimaryTable.
                                if(dataSource.getClass().equals(LocalDataSource.class)){
                                    primaryTable = new LocalPrimaryTable(AppParser.getAttributeMap(xpp));
                                } else{
                                    primaryTable = new RemotePrimaryTable(AppParser.getAttributeMap(xpp));
                                }
                            }

                        } else if (elementName.equalsIgnoreCase("field")) {
                            if(dataSource != null) {
                                // Fields follow the same exact-class rule as tables.
                                if(dataSource.getClass().equals(LocalDataSource.class)){
                                    field = new LocalField(AppParser.getAttributeMap(xpp));
                                } else{
                                    field = new RemoteField(AppParser.getAttributeMap(xpp));
                                }
                            }

                        } else if (elementName.equalsIgnoreCase("reporting")) {
                            // The manager stays open so that nested var elements can add their
                            // key/value attributes to it until the reporting end tag hands it on.
                            reportingMgr = ReportingMgr.getReportingMgr(AppParser
                                    .getAttributeMap(xpp));

                        } else if (elementName.equalsIgnoreCase("var")
                                && reportingMgr != null) {
                            // Add the k/v pair of reporting data to found
                            // ReportingMgr.
                            reportingMgr.addReportingData(AppParser
                                    .getAttributeMap(xpp));
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        elementName = xpp.getName();

                        // After the nav closes, block-less settings are still created while the
                        // section cap allows. Their end tag then finds neither block nor nav, and
                        // they are discarded.
                        if (elementName.equalsIgnoreCase("nav")) {
                            nav = null;

                        } else if (elementName.equalsIgnoreCase("reporting")) {
                            if (reportingMgr != null) {
                                // When parsing of the data is done,
                                // add the found ReportingMgr to
                                // the tracking manager for reference later.
                                TrackingMgr.getInstance().addReportingMgr(reportingMgr);
                                // Cleared so that var elements after this reporting element are
                                // ignored.
                                reportingMgr = null;
                            }

                        } else if (elementName.equalsIgnoreCase("setting")) {
                            // A setting inside a block goes to the block, otherwise to the open
                            // nav. With neither open it is dropped when the slot is cleared.
                            if (setting != null) {
                                if (block != null) {
                                    block.addSetting(setting);

                                } else if (nav != null) {
                                    nav.addSetting(setting);
                                }

                                setting = null;
                            }

                        } else if (elementName.equalsIgnoreCase("event")) {
                            // An event whose method yields no scripts is ignored. Otherwise the
                            // owner is chosen by precedence: setting, then block, view and app,
                            // which picks the innermost open element. For example, an event
                            // directly inside a block inside a view goes to the block.
                            ArrayList<Script> script = ESEventScripts.getEventScript(eventMethod);

                            if (script != null && script.size() > 0) {
                                if (setting != null) {
                                    setting.addEvent(eventName, script);

                                } else if (block != null) {
                                    block.addEvent(eventName, script);

                                } else if (view != null) {
                                    view.addEvent(eventName, script);

                                } else if (app != null) {
                                    app.addEvent(eventName, script);
                                }
                            }

                            // Only the name is cleared; eventMethod keeps its last value until the
                            // next event start tag overwrites it.
                            eventName = null;

                        } else if (elementName.equalsIgnoreCase("block")) {
                            if (block != null) {
                                if (segment != null) {
                                    // A block inside a segment is added to the segment and is not
                                    // registered on the app.
                                    segment.addBlock(block);

                                    if("middle".equals(segment.getAnchor())) {
                                        block.setIsMiddleBlock(true);
                                    }

                                } else {
                                    app.putBlock(block);
                                }

                                block = null;
                            }

                        } else if (elementName.equalsIgnoreCase("segment")) {
                            // Segments are stored on the enclosing view, keyed by their anchor.
                            if (view != null && segment != null) {
                                view.putSegment(segment.getAnchor(), segment);
                                segment = null;
                            }

                        } else if (elementName.equalsIgnoreCase("view")) {
                            if (view != null) {
                                // Closing a view, data source, table or field moves the object
                                // into its parent and clears the slot for the next sibling.
                                app.putView(view);
                                view = null;
                            }

                        } else if (elementName.equalsIgnoreCase("dataSource")) {
                            if(dataSource != null){
                                app.putDataSource(dataSource);
                                dataSource = null;
                            }

                        } else if (elementName.equalsIgnoreCase("table")) {
                            if(primaryTable != null){
                                // primaryTable is only set while a dataSource is open, so for
                                // well-nested input dataSource is non-null here.
                                dataSource.addPrimaryTable(primaryTable);
                                primaryTable = null;
                            }

                        } else if (elementName.equalsIgnoreCase("field")) {
                            if ( field != null) {
                                primaryTable.addField(field);
                                field = null;
                            }
                        }

                        break;

                }

                /**
                 * Peek at the next tag to see what is ahead, or finish up.
                 */
                eventType = xpp.next();

                // The loop ends only here or through an exception. END_DOCUMENT is checked right
                // after next(), so the switch above never sees it.
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

            } // end while

        } catch (XmlPullParserException xppe) {
            // Only XML syntax errors record a line number and set hadParseError. Other exceptions
            // return false with both still at their reset values.
            errorLineNumber = xppe.getLineNumber(); // assign error line number
                                                    // to be read later
            hadParseError = true;
            LogMgr.error(CLASSTAG, "-XmlPullParserException at line: "
                            + Integer.toString(errorLineNumber), xppe);
            return false;
        } catch (Exception ex) {
            LogMgr.error(CLASSTAG, ex);
            return false;
        }

        return true;
    }

    /**
     * Zero unless the last parseXML call failed with an XmlPullParserException.
     */
    public static int getErrorLineNumber() {
        return errorLineNumber;
    }

    public static boolean hadParseError() {
        return hadParseError;
    }

    /**
     * Opens the app.xml asset from AppResource as UTF-8 in a new pull parser positioned at the
     * start of the document. I/O or setup errors go to the caller, and parseXML catches them.
     */
    public static XmlPullParser getApplXmlPullParser() throws XmlPullParserException, IOException {
        XmlPullParser xpp = android.util.Xml.newPullParser();
        AssetManager am = AppResource.getInstance().getAssets();

        xpp.setInput(am.open("app.xml"), "UTF-8");

        return xpp;
    }

    /**
     * Copies the current start tag's attributes into a new map keyed by attribute name. With no
     * attributes, or on an event other than a start tag where the count is -1, the map is empty.
     */
    protected static HashMap<String, String> getAttributeMap(final XmlPullParser xpp) {
        final HashMap<String, String> attrs = new HashMap<String, String>();
        final int count = xpp.getAttributeCount();

        for (int i = 0; i < count; i++) {
            attrs.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }

        return attrs;
    }
}
