// Stand-in for Play Services' add-geofences result listener (shortened name h).
package com.google.android.gms.location;

public interface h {
	void a(int statusCode, String[] geofenceRequestIds);
}
