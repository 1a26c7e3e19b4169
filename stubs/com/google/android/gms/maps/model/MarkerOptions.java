// Stand-in for Play Services Maps' marker options.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng position;
	boolean draggable;
	String title;
	a_2 icon;

	public MarkerOptions a(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions a(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions a(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions a(a_2 icon) {
		this.icon = icon;
		return this;
	}
}
