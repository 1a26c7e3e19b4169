/*
 * Bound service that hands the framework the binder of a single SensorsSyncAdapter shared across
 * the process.
 */
package com.tortatec.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tortatec.account.SensorsSyncAdapter;

public final class SyncService extends Service {

    /**
     * Static, so every instance of the service shares one adapter; it is created under the class
     * lock so that two instances cannot build two adapters.
     */
    private static SensorsSyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (SensorsSyncAdapter.class) {
            if (syncAdapter == null) {
                // The application context is used because the adapter outlives any one service
                // instance.
                syncAdapter = new SensorsSyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
