// Stand-in for Play Services' remove-geofences result listener (shortened name i).
package com.google.android.gms.location;

import android.app.PendingIntent;

public interface i {
	/** Removed by pending intent. */
	void a(int statusCode, PendingIntent pendingIntent);

	/** Removed by request ids. */
	void b(int statusCode, String[] geofenceRequestIds);
}
