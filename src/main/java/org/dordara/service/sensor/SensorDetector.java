package org.dordara.service.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import org.dordara.stats.RunningStats;

/**
 * Base for one-sensor listeners that collect values into a RunningStats. Subclasses register via
 * registerSensor and add values in onSensorChanged.
 */
abstract class SensorDetector implements SensorEventListener {
    /**
     * Created on the first registration and reset on later ones; stopAndGetReading returns this
     * same object.
     */
    protected RunningStats reading;
    protected SensorManager sensorManager;
    protected Context context;

    public SensorDetector(Context context) {
        this.context = context;
    }

    /**
     * The stats must exist before registerListener, because events can start arriving as soon as
     * it returns. A second registration resets the old values instead of mixing them with the new
     * ones.
     */
    protected void registerSensor(int sensorType, Handler handler) {
        if (null == reading) {
            this.reading = new RunningStats(3);
        } else {
            this.reading.reset();
        }
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = this.sensorManager.getDefaultSensor(sensorType);
        // SENSOR_DELAY_NORMAL is the platform's slowest standard rate; the handler decides which
        // looper thread the callbacks run on.
        this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
    }

    /**
     * Unregisters only if registration happened. When called before any registration it returns
     * null, because reading is still unset.
     */
    public RunningStats stopAndGetReading() {
        if (null != this.sensorManager) {
            this.sensorManager.unregisterListener(this);
        }
        return this.reading;
    }

    // Accuracy changes are ignored
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
