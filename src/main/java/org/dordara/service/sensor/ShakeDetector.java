package org.dordara.service.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.os.HandlerThread;

import org.dordara.stats.RunningStats;

/**
 * Records the z component of the gravity sensor on its own HandlerThread. Use startListening once,
 * then stopAndGetReading.
 */
class ShakeDetector extends SensorDetector {
    HandlerThread handlerThread = new HandlerThread("ShakeDetectorHandlerThread");

    public ShakeDetector(Context context) {
        super(context);
    }

    public void startListening() {
        handlerThread.start();
        super.registerSensor(Sensor.TYPE_GRAVITY, new Handler(handlerThread.getLooper()));
    }

    @Override
    public RunningStats stopAndGetReading() {
        // Stops the handler thread's looper before the base class unregisters and returns the
        // stats.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        return super.stopAndGetReading();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            // Only z is kept. It is near +9.8 face-up, near -9.8 face-down and near 0 when the
            // device stands on edge, which DeviceMotionChecker.isDeviceFlat relies on.
            double z = event.values[2];
            this.reading.add(z);
        }
    }
}
