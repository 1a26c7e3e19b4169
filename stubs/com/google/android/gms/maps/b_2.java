// Stand-in for Play Services Maps' camera update factory (shortened name b_2).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public class b_2 {
	public static CameraUpdate a(CameraPosition position) {
		return new CameraUpdate(position, null);
	}

	/**
	 * Ignores padding; Maps also fits zoom to bounds.
	 */
	public static CameraUpdate a(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, bounds);
	}
}
