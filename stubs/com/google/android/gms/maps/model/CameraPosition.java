// Stand-in for Play Services Maps' camera position: target a and zoom b.
package com.google.android.gms.maps.model;

public class CameraPosition {
	public final LatLng a;
	public final float b;

	/**
	 * Accepts a null target, which Maps rejects.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.a = target;
		this.b = zoom;
	}
}
