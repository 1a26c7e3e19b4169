/*
 * Started service that records accelerometer and gyroscope readings. onStartCommand registers one
 * SensorListener per sensor, and each listener passes its rows to bufferValues. Every ten rows for
 * a sensor are sent as one batch through InsertScheduler to that sensor's URI. onDestroy
 * unregisters both listeners.
 */
package com.tortatec.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.IBinder;

import com.tortatec.insert.InsertScheduler;
import com.tortatec.providers.SensorsUris;

public final class SensorsService extends Service {

    final static String LOG_TAG = SensorsService.class.getSimpleName();

    /**
     * Column names for the three axis values, in the order they appear in each sensor event.
     */
    static final String[] COLUMNS = { "data0", "data1", "data2" };

    private final int startIndex = 1;
    private SensorManager sensorManager;
    private final SensorEventListener accelListener = new SensorListener(this, 0);
    private final SensorEventListener gyroListener = new SensorListener(this, 1);
    /**
     * For each sensor, the number of filled slots in the matching row of valueBuffers, from 0 to 9
     * between calls.
     */
    private int[] bufferCounts = new int[2];
    private ContentValues[][] valueBuffers = new ContentValues[2][10];


    final void bufferValues(int type, ContentValues values) {
        // Example: with 9 rows buffered, this row fills slot 9 and the count becomes 10, so the
        // batch is scheduled and the count returns to 0. The next row then overwrites slot 0,
        // which is why InsertScheduler copies the array.
        valueBuffers[type][bufferCounts[type]++] = values;

        if(bufferCounts[type] == 10) {
            bufferCounts[type] = 0;
            Uri uri = (type == 0) ? SensorsUris.ACCEL_URI : SensorsUris.GYRO_URI; //if not accel then gyro
            InsertScheduler.insertBatch(getContentResolver(), valueBuffers[type], uri);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(accelListener);
        sensorManager.unregisterListener(gyroListener);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // No handler is given, so callbacks arrive on the main thread and two callbacks never
        // enter bufferValues at once.
        sensorManager.registerListener(accelListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(gyroListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which registers the listeners again.
        return START_REDELIVER_INTENT;
    }
}
