package com.veldato.oxygen.oxygenlive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.veldato.oxygen.oxygenlive.AppResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** ShakeListener as AppViewControllerActivity registers it for the "shake" app event. */
@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {

    private final int[] shakes = { 0 };

    private ShakeListener listen() {
        ShakeListener shaker = new ShakeListener();
        shaker.setOnShakeListener(() -> shakes[0]++);
        return shaker;
    }

    private static void move(ShadowSensorManager sensors, Sensor sensor, float x) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, 0, 9.8f }).build());
    }

    @Test
    public void strongJoltsShakeAndPauseStopsListening() {
        ShadowSensorManager sensors = shadowOf((SensorManager) AppResource.getInstance()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        ShakeListener shaker = listen();

        // gentle tilting is no shake
        for (float x = 0; x < 6; x += 1) move(sensors, accelerometer, x);
        assertEquals(0, shakes[0]);

        // three strong jolts in a row are one shake
        float[] jolts = { 12, -12, 12, -12 };
        for (float x : jolts) move(sensors, accelerometer, x);
        assertEquals(1, shakes[0]);

        shaker.pause();
        for (float x : jolts) move(sensors, accelerometer, x);
        assertEquals(1, shakes[0]);
        assertTrue(AppResource.getInstance().getSupportsAccelerometer());
    }

    @Test
    public void noAccelerometerTurnsShakesOff() {
        listen();
        assertFalse(AppResource.getInstance().getSupportsAccelerometer());
    }
}
