/*
 * Sensor callback for a single sensor. Each event becomes a row with the current time, synced set
 * to 0 and the three axis values, and the row is handed to SensorsService for batching. The same
 * axis values also feed per-axis rolling statistics windows.
 */
package com.tortatec.services;

import android.content.ContentValues;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

final class SensorListener implements SensorEventListener {

    private final int sensorIndex;
    private final DescriptiveStatistics[] buffers;
    /**
     * Back reference whose bufferValues receives every row this listener builds.
     */
    final SensorsService service;



    public SensorListener(SensorsService service, int sensorIndex) {
        this.service = service;
        // One rolling window of statistics per axis, matching the three names in COLUMNS.
        this.buffers = new DescriptiveStatistics[]{new DescriptiveStatistics(6), new DescriptiveStatistics(6), new DescriptiveStatistics(6)};
        // 0 for accelerometer or 1 for gyroscope; it selects which buffer in the service receives
        // this listener's rows.
        this.sensorIndex = sensorIndex;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(SensorsService.LOG_TAG, "onAccuracyChanged: " + sensor + ", accuracy: " + accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("synced", 0);

        for(int index = 0; index < buffers.length; ++index) {
            // Relies on the event carrying at least three values, one per axis, as accelerometer
            // and gyroscope events do.
            float val = sensorEvent.values[index];
            buffers[index].addValue(val);
            values.put(SensorsService.COLUMNS[index], val);
        }

        service.bufferValues(sensorIndex, values);
    }
}
