package org.dordara.service.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.os.HandlerThread;

import org.dordara.stats.RunningStats;

/**
 * Records accelerometer readings as a single magnitude per event, delivered on its own
 * HandlerThread. Call startListening once, then stopAndGetReading; a Thread cannot be started
 * twice.
 */
class MotionDetector extends SensorDetector {
    HandlerThread handlerThread = new HandlerThread("MotionDetectorHandlerThread");

    public MotionDetector(Context context) {
        super(context);
    }

    public void startListening() {
        handlerThread.start();
        // The Handler ties sensor callbacks to the handler thread's looper, so events are not
        // delivered on the thread that registered the listener.
        super.registerSensor(Sensor.TYPE_ACCELEROMETER, new Handler(handlerThread.getLooper()));
    }

    @Override
    public RunningStats stopAndGetReading() {
        // Quits the looper first, then the base class unregisters the listener and returns the
        // accumulated stats.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        return super.stopAndGetReading();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            double ax = Math.pow(event.values[0], 2);
            double ay = Math.pow(event.values[1], 2);
            double az = Math.pow(event.values[2], 2);
            // The Euclidean length of the acceleration vector is used, so orientation does not
            // matter. For example, values (3, 4, 0) give sqrt(9+16+0) = 5; a device at rest reads
            // close to gravity, about 9.8.
            double a = Math.sqrt(ax + ay + az);
            this.reading.add(a);
        }
    }
}
