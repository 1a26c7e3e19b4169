/*
 * Content URIs for the sensor provider: the base authority plus the accel and gyro paths that
 * SensorsContentProvider's matcher recognises.
 */
package com.tortatec.providers;

import android.net.Uri;

public final class SensorsUris {

    public static final Uri BASE_URI =
            Uri.parse("content://com.tortatec.providers.SensorsContentProvider");
    public static final Uri ACCEL_URI = Uri.withAppendedPath(BASE_URI, "accel");
    public static final Uri GYRO_URI = Uri.withAppendedPath(BASE_URI, "gyro");

}
