// Stand-in for Play Services Maps' bitmap descriptor under its full name; the same type as a_2.
package com.google.android.gms.maps.model;

public class BitmapDescriptor extends a_2 {
	BitmapDescriptor(int resourceId) {
		super(resourceId);
	}
}
