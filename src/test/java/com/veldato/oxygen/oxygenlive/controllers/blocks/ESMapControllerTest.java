/*
 * Opens a view holding one map block from inline app XML, gives the MapView a fixed 480 by 400
 * layout, and sends it taps as pairs of touch down and up events. The map is centred on 40.7,
 * -74.0, so a marker or location fix at those coordinates lands at the centre point 240, 200. The
 * popup panel is added as a child of the MapView, which is how the tests see it open and close.
 * Tests that show the current location call disableMyLocation on the MyLocationOverlay before they
 * end.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Taps on a map block's marker pin and on its current-location dot open the popup panel. */
@RunWith(RobolectricTestRunner.class)
public class ESMapControllerTest {

    /**
     * The tag is left unclosed: each test adds its own attributes and ends it with />.
     */
    private static final String MAP_BLOCK = "<block id='31001' type='map' centerLatitude='40.7' centerLongitude='-74.0' ";

    @Test
    public void markerTapShowsItsPanel() throws Exception {
        MapView map = openMap(MAP_BLOCK + "showMarker='yes' markerLatitude='40.7' markerLongitude='-74.0'"
                + " markerLabel='Pier 17' markerDetail='South Street'/>");

        // 240, 200 is half of the 480 by 400 layout.
        tap(map, 240, 200); // the pin sits on the map center
        // While open, the panel is the map's only child, holding the label TextView and then the
        // detail TextView.
        assertEquals(1, map.getChildCount());
        LinearLayout panel = (LinearLayout) map.getChildAt(0);
        assertEquals("Pier 17", ((TextView) panel.getChildAt(0)).getText().toString());
        assertEquals("South Street", ((TextView) panel.getChildAt(1)).getText().toString());

        tap(map, 20, 20); // a tap on empty map closes it again
        assertEquals(0, map.getChildCount());
    }

    @Test
    public void locationDotTapShowsGpsLabel() throws Exception {
        MapView map = openMap(MAP_BLOCK + "showGpsLocation='yes' gpsLabel='You are here'/>");
        // The fix is placed on the map centre, so the location dot is drawn where the tap lands.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager =
                (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to the location manager's listeners. Idling the main looper runs the
        // resulting work before the tap.
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        tap(map, 240, 200);
        LinearLayout panel = (LinearLayout) map.getChildAt(0);
        assertEquals("You are here", ((TextView) panel.getChildAt(0)).getText().toString());
        // as leaving the view does: stop the location updates and their watchdog timer
        for (Object overlay : map.getOverlays())
            if (overlay instanceof MyLocationOverlay)
                ((MyLocationOverlay) overlay).disableMyLocation();
    }

    @Test
    public void markerLocationAndPoisShowTogether() throws Exception {
        // Built like the restaurant database in DataListBlocksTest: a fresh 9002.db holding one
        // pier just north-west of the map centre.
        File db = new File(AppResource.getDocumentsAppPathForFile("9002.db"));
        db.getParentFile().mkdirs();
        db.delete();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        sql.execSQL("CREATE TABLE __meta_data (key TEXT, value TEXT)");
        sql.execSQL("CREATE TABLE pier (id TEXT, latitude REAL, longitude REAL)");
        sql.execSQL("INSERT INTO pier VALUES (1, 40.705, -74.005)");
        sql.close();
        MapView map = openMap("<dataSource id='9002' name='Piers'><table name='pier' puk='id'><field name='id'/>"
                + "<field name='latitude'/><field name='longitude'/></table></dataSource>" + MAP_BLOCK + "showMarker='yes'"
                + " markerLatitude='40.7' markerLongitude='-74.0' showGpsLocation='yes' showPoIs='yes' poiDataSource='/9002/pier'/>");
        // Lets the points of interest load from the database before the overlays are counted.
        AppRunner.settle();
        // Overlay 0 holds the marker and POI items, and overlay 1 is the location overlay, which
        // is stopped as in the GPS test.
        assertEquals(2, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size()); // the marker and the pier
        ((MyLocationOverlay) map.getOverlays().get(1)).disableMyLocation();
    }

    private static MapView openMap(String block) throws Exception {
        // The app element carries androidMapKey, and view 5101 places block 31001 in its middle
        // segment.
        AppViewControllerActivity screen = AppRunner.openView("<app id='523' xv='1' androidMapKey='key'><nav/>" + block
                + "<view id='5101'><segment anchor='top'/><segment anchor='middle'><block id='31001'/></segment>"
                + "<segment anchor='bottom'/></view></app>", "5101");
        MapView map = AppRunner.find(screen.getWindow().getDecorView(), MapView.class);
        // Until it is measured and laid out, the map has no size, so a tap could not be placed on
        // it. The fixed size puts the centre at 240, 200.
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 400);
        return map;
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time, and the up event comes 50 ms after the down, so
        // together they form one short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

}
