package com.alvolor.helpchatter.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Reports a shake: the accelerometer reading more than SHAKE_THRESHOLD_G times gravity at least
 * SHAKE_COUNT times within SHAKE_WINDOW_MS; then quiet for SHAKE_PAUSE_MS.
 */
public class ShakeDetector implements SensorEventListener {
    public interface Listener {
        void onShake();
    }

    private static final float SHAKE_THRESHOLD_G = 2.5f;
    private static final int SHAKE_COUNT = 3;
    private static final long SHAKE_WINDOW_MS = 1000;
    private static final long SHAKE_PAUSE_MS = 2000;

    private Listener listener;
    private SensorManager sensorManager;
    private long firstPeakMillis;
    private int peakCount;
    private long lastShakeMillis;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(SensorManager manager) {
        if (sensorManager != null || manager == null) {
            return;
        }
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }
        sensorManager = manager;
        manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        peakCount = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
        double g = Math.sqrt(gx * gx + gy * gy + gz * gz);
        if (g < SHAKE_THRESHOLD_G) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - lastShakeMillis < SHAKE_PAUSE_MS) {
            return;
        }
        if (peakCount == 0 || now - firstPeakMillis > SHAKE_WINDOW_MS) {
            firstPeakMillis = now;
            peakCount = 0;
        }
        if (++peakCount >= SHAKE_COUNT) {
            peakCount = 0;
            lastShakeMillis = now;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
