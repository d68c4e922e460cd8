/*
 * Turns accelerometer readings into a shake callback that fires once the phone has moved and then
 * stayed steady for more than 500 ms. start resets the state and registers this object with the
 * SensorManager, and stop unregisters it. onSensorChanged compares each reading with the previous
 * one to move motionState between steady and moving. One shared instance is kept, built from
 * whichever context first calls getInstance. Setting paused makes each incoming event clear the
 * state instead of being processed.
 */
package com.example.yx.graphicscanking.idCard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

public class ShakeDetector implements SensorEventListener {

    private static ShakeDetector instance = null;

    private SensorManager sensorManager;

    private Sensor accelerometer;

    private long lastShakeTime = 0;//最后抖动时间

    Calendar now = null;
    private int mSensitivity = 1;
    private int lastX;
    private int lastY;
    private int lastZ;
    boolean paused = false;
    boolean shaking = false;
    boolean listening = false;
    /**
     * 抖动状态<br>
     * 0: no reading yet<br>
     * 1: steady<br>
     * 2: moving
     */
    private int motionState = 0;
    private OnShakeListener listener;

    private ShakeDetector(Context context) {
        // 得到SensorManager实例，以监听手机上面发生变化的传感器信息
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // 加速度传感器
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Later calls return the first instance and ignore their context; the constructor keeps only
     * the SensorManager and accelerometer it looks up.
     */
    public static ShakeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeDetector(context);
        }
        return instance;
    }

    /**
     * 开始监听抖动事件
     */
    public void start() {
        // 重置上次的监听状态
        resetState();
        // 标识状态为监听中
        listening = true;
        // 注册传感器事件
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 结束监听抖动事件
     */
    public void stop() {
        // 注销传感器事件
        sensorManager.unregisterListener(this, accelerometer);
        listening = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor == null) {
            return;
        }

        // While paused, every event wipes the motion state, so detection starts from a fresh
        // baseline after unpausing.
        if (paused) {
            resetState();
            return;
        }

        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = sensorEvent.values;
            float x = values[SensorManager.DATA_X];
            float y = values[SensorManager.DATA_Y];
            float z = values[SensorManager.DATA_Z];

            // Readings are truncated to whole numbers, so a change of less than 1 on an axis can
            // go unnoticed.
            int currentX = (int) x;
            int currentY = (int) y;
            int currentZ = (int) z;
            // 现在检测时间
            now = Calendar.getInstance();
            long nowTime = now.getTimeInMillis();
            now.get(Calendar.SECOND);

            if (motionState != 0) {
                int dx = Math.abs(lastX - currentX);
                int dy = Math.abs(lastY - currentY);
                int dz = Math.abs(lastZ - currentZ);

                // Distance between two consecutive truncated readings. One axis changing by 1
                // gives 1.0 and counts as steady, while two axes each changing by 1 give about
                // 1.414, above 1.4, and count as moving.
                double force = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (force > 1.4) {
                    motionState = 2;
                } else {
                    // The first steady reading after movement stamps lastShakeTime, so the elapsed
                    // check below sees 0 on that same event and the callback waits for later
                    // steady readings.
                    if (motionState == 2) {
                        lastShakeTime = nowTime;
                        shaking = true;
                    }
                    if (shaking) {
                        // 静止超过500毫秒后回调
                        if ((nowTime - lastShakeTime) > 500
                                && !paused) {
                            // Clearing shaking makes the callback fire once per burst of movement.
                            shaking = false;
                            if (listener != null) {
                                listener.onShake();
                            }
                        }
                    }
                    motionState = 1;
                }
            } else {
                // detector previous time
                lastShakeTime = nowTime;
                // The first reading only sets the baseline and the starting time.
                motionState = 1;
            }
            lastX = currentX;
            lastY = currentY;
            lastZ = currentZ;

        }
    }

    /**
     * The zeroed last values are never compared, because motionState 0 makes the next reading a
     * new baseline.
     */
    private void resetState() {
        motionState = 0;
        shaking = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public interface OnShakeListener {
        void onShake();
    }

}
