package com.tortatec.services;

import android.content.ContentValues;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import org.a.a.a.b.a.c_2;

/**
 * Turns each sensor event into a row of three axis values and hands it to the service's buffer.
 */
final class SensorListener implements SensorEventListener {

    private final int sensorIndex;
    private final c_2[] buffers;
    final SensorsService service;



    public SensorListener(SensorsService service, int sensorIndex) {
        this.service = service;
        // One c_2 per axis, matching the three names in COLUMNS.
        this.buffers = new c_2[]{new c_2(6), new c_2(6), new c_2(6)};
        this.sensorIndex = sensorIndex;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        Log.d(SensorsService.LOG_TAG, "onAccuracyChanged: " + sensor + ", accuracy: " + i);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        // New rows start as not synced, so the sync adapter marks them later.
        values.put("synced", 0);

        for(int index = 0; index < buffers.length; ++index) {
            // Reads only the first three values of the event, one for each column.
            float val = sensorEvent.values[index];
            buffers[index].a(val);
            values.put(SensorsService.COLUMNS[index], val);
        }

        service.bufferValues(sensorIndex, values);
    }
}
