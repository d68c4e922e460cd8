/*
 * Feeds accelerometer readings through Robolectric's ShadowSensorManager into ShakeDetector and
 * counts onShake calls. Each test starts from startListening(), which registers the sensor, sets
 * the counting listener and starts the detector, and ends by stopping it.
 * sendSensorEventToListeners delivers a reading synchronously, so shakes can be checked right
 * after it.
 */
package com.example.yx.graphicscanking.idCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The detector times stillness with Calendar (wall-clock time), so the tests wait real time. */
@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;
    private ShakeDetector detector;
    private int shakes;

    @Before
    public void startListening() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // Added before start(), which must register the detector with the manager, as the listener
        // check in the paused test asserts.
        sensors.addSensor(accelerometer);
        detector = ShakeDetector.getInstance(RuntimeEnvironment.getApplication());
        detector.setListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                shakes++;
            }
        });
        detector.start();
    }

    private void reading(float x, float y, float z) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
    }

    @Test
    public void shakeIsReportedOnceAfterMovementThenHalfASecondOfStillness() throws Exception {
        reading(0, 0, 9.8f);
        // The jump from (0,0) to (6,6) on x and y counts as movement, but no shake is reported
        // until stillness has lasted long enough.
        reading(6, 6, 9.8f);
        reading(6, 6, 9.8f);
        assertEquals(0, shakes);

        // 600 ms of wall-clock time passes half a second; an unchanged reading then reports one
        // shake, and a further one adds none.
        Thread.sleep(600);
        reading(6, 6, 9.8f);
        reading(6, 6, 9.8f);
        assertEquals(1, shakes);

        detector.stop();
        assertFalse(sensors.hasListener(detector));
    }

    @Test
    public void nothingWhilePausedAndTheFirstReadingAfterIsOnlyABaseline() throws Exception {
        assertTrue(sensors.hasListener(detector));
        // While paused, readings are ignored; the first one after is only a baseline and the equal
        // second shows no movement, so even after the wait no shake comes.
        detector.paused = true;
        reading(0, 0, 9.8f);
        reading(6, 6, 9.8f);
        reading(6, 6, 9.8f);
        detector.paused = false;
        reading(6, 6, 9.8f);
        reading(6, 6, 9.8f);

        Thread.sleep(600);
        reading(6, 6, 9.8f);
        assertEquals(0, shakes);
        detector.stop();
    }
}
