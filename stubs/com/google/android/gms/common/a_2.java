// Stand-in for Play Services' connection result (shortened name a_2).
package com.google.android.gms.common;

import android.app.PendingIntent;

public class a_2 {
	private final int errorCode;
	private final PendingIntent resolution;

	public a_2(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	/** Whether the failure has a resolution. */
	public boolean a() {
		return resolution != null;
	}

	public int b() {
		return errorCode;
	}
}
