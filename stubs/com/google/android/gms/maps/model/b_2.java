// Stand-in for Play Services Maps' bitmap descriptor factory (shortened name b_2).
package com.google.android.gms.maps.model;

public class b_2 {
	public static a_2 a(int resourceId) {
		return BitmapDescriptorFactory.fromResource(resourceId);
	}
}
