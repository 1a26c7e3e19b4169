// Stand-in for Play Services' activity recognition result, read from the broadcast intent's extras.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {
	public static final String EXTRA_TYPE = "com.google.android.location.internal.EXTRA_ACTIVITY_TYPE";
	public static final String EXTRA_CONFIDENCE = "com.google.android.location.internal.EXTRA_ACTIVITY_CONFIDENCE";

	private final DetectedActivity mostProbable;

	private ActivityRecognitionResult(DetectedActivity mostProbable) {
		this.mostProbable = mostProbable;
	}

	/** Whether the intent carries a result. */
	public static boolean a(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_TYPE);
	}

	/** The result in the intent, or null. */
	public static ActivityRecognitionResult b(Intent intent) {
		if (!a(intent)) {
			return null;
		}
		return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, 4),
				intent.getIntExtra(EXTRA_CONFIDENCE, 100)));
	}

	/** The most probable activity. */
	public DetectedActivity a() {
		return mostProbable;
	}
}
