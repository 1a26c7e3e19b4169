package com.tortatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;

import com.tortatec.account.SensorsSyncAdapter;
import com.tortatec.providers.SensorsUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import edu.uoft.logaday.R;

@RunWith(RobolectricTestRunner.class)
public class SensorsServiceTest {

    private static int count(ContentResolver resolver, String synced) {
        Uri uri = SensorsUris.ACCEL_URI.buildUpon().appendQueryParameter("synced", synced).build();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void readingsAreStoredThenMarkedSyncedBySync() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Sensors are added before the service starts, so they exist when it registers its
        // listeners.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accel);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(gyro);
        SensorsService service = Robolectric.buildService(SensorsService.class).create().startCommand(0, 1).get();
        SensorManager manager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);

        // Only accelerometer events are sent, with timestamps 0 to 9 and x = i, so ten rows are
        // expected under ACCEL_URI.
        for (int i = 0; i < 10; i++) {
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accel).setValues(new float[] {i, 0.5f, 9.8f}).setTimestamp(i).build(), accel);
        }
        // Rows are written off the test thread, so the test polls every 20 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (count(resolver, "0") < 10) {
            assertTrue("rows not inserted", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }

        Account account = new Account(app.getString(R.string.account_name), app.getString(R.string.account_type));
        String authority = app.getString(R.string.content_provider_authority);
        ContentProviderClient client = resolver.acquireContentProviderClient(authority);
        // Calling onPerformSync directly runs the sync on this thread, so the counts below are
        // final when it returns.
        new SensorsSyncAdapter(app, true).onPerformSync(account, new Bundle(), authority, client, new SyncResult());

        // After the sync every row has moved from synced=0 to synced=1.
        assertEquals(0, count(resolver, "0"));
        assertEquals(10, count(resolver, "1"));
    }
}
