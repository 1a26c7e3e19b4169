/*
 * Runnable that writes one accelerometer row holding fixed text in the three data columns, the
 * current wall-clock time and the given synced flag, then notifies observers of the accelerometer
 * URI.
 */
package com.tortatec.insert;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.tortatec.providers.SensorsUris;

class InsertTask implements Runnable {

    private final boolean synced;
    private final ContentResolver resolver;

    InsertTask(boolean isSynced, ContentResolver resolver) {
        this.synced = isSynced;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();

        values.put("data0", "data0");
        values.put("data1", "data1");
        values.put("data2", "data2");
        values.put("timestamp", System.currentTimeMillis());
        // Stored as the integer 1 or 0 to match the synced == ? filter that the provider's sync
        // uses.
        values.put("synced", synced ? 1 : 0);

        resolver.insert(SensorsUris.ACCEL_URI, values);
        // The provider's insert raises no change notification itself, so this call is what makes
        // cursors registered on this URI reload.
        resolver.notifyChange(SensorsUris.ACCEL_URI, null);
    }
}
