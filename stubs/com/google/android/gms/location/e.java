// Stand-in for Play Services' geofence (shortened name e): a circle with an expiry and transition types.
package com.google.android.gms.location;

public class e {
	private final String requestId;
	public final double latitude;
	public final double longitude;
	public final float radius;
	public final long expirationMillis;
	public final int transitionTypes;

	public e(String requestId, double latitude, double longitude, float radius, long expirationMillis,
			int transitionTypes) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationMillis = expirationMillis;
		this.transitionTypes = transitionTypes;
	}

	public String a() {
		return requestId;
	}
}
