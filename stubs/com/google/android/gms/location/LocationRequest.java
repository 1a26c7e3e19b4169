// Stand-in for Play Services' location request: interval, fastest interval, displacement, priority, count.
package com.google.android.gms.location;

public class LocationRequest {
	long interval = 60 * 60 * 1000L;
	long fastestInterval = 10 * 60 * 1000L;
	float smallestDisplacement;
	int priority = 102;
	int numUpdates = Integer.MAX_VALUE;

	public static LocationRequest a() {
		return new LocationRequest();
	}

	/**
	 * No range checks here; the library throws IllegalArgumentException for a negative interval.
	 */
	public LocationRequest a(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest b(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest a(float meters) {
		smallestDisplacement = meters;
		return this;
	}

	public LocationRequest a(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest b(int numUpdates) {
		this.numUpdates = numUpdates;
		return this;
	}
}
