// Stand-in for Play Services' detected activity: type (0 vehicle, 1 bicycle, 2 foot, 3 still, 4 unknown, 5 tilting).
package com.google.android.gms.location;

public class DetectedActivity {
	private final int type;
	public final int confidence;

	DetectedActivity(int type, int confidence) {
		this.type = type;
		this.confidence = confidence;
	}

	public int a() {
		return type;
	}
}
