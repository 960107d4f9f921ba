/*
 * Feeds accelerometer readings through Robolectric's sensor manager while an app view, opened from
 * inline XML, is showing. Gentle motion must show no dialog. Four hard swings must run the app's
 * shake event, whose method shows a "Facebook login unsuccessful." alert. A second test opens the
 * same view without adding a sensor and expects the app to report no accelerometer.
 */
package com.veldato.oxygen.oxygenlive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shaking the device runs the app's "shake" event on the open view. */
@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {

    /**
     * The app defines one shake event that calls view4979FacebookLoginFailure, and a single view
     * 5103 with three segments for openView to load.
     */
    private static final String APP_XML = "<app id='523' xv='1'><nav/>"
            + "<event name='shake' method='view4979FacebookLoginFailure'/>"
            + "<view id='5103'><segment anchor='top'/><segment anchor='middle'/><segment anchor='bottom'/></view></app>";

    @Test
    public void strongJoltsRunTheShakeEvent() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) AppResource.getInstance()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before openView so an accelerometer exists when the view opens; the second test
        // leaves this out.
        sensors.addSensor(accelerometer);
        AppRunner.openView(APP_XML, "5103");

        // gentle tilting is no shake
        for (float x = 0; x < 6; x += 1)
            move(sensors, accelerometer, x);
        // Here x has risen from 0 to 5 in steps of 1, with y at 0 and z at 9.8, and no dialog may
        // appear yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Readings alternate between +12 and -12 on x, a swing of 24 between neighbouring
        // readings.
        for (float x : new float[] { 12, -12, 12, -12 })
            move(sensors, accelerometer, x);
        // Runs queued main-looper work before the latest dialog is looked up.
        ShadowLooper.idleMainLooper();
        assertEquals("Facebook login unsuccessful.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noAccelerometerTurnsShakesOff() throws Exception {
        AppRunner.openView(APP_XML, "5103");
        assertFalse(AppResource.getInstance().getSupportsAccelerometer());
    }

    private static void move(ShadowSensorManager sensors, Sensor sensor, float x) {
        // Each event keeps y at 0 and z at 9.8, roughly gravity, so only x changes between
        // readings.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, 0, 9.8f }).build());
    }
}
