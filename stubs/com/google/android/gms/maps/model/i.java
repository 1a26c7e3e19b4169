// Stand-in for Play Services Maps' marker (shortened name i).
package com.google.android.gms.maps.model;

public class i {
	private final String id;
	private final String title;
	private LatLng position;

	public i(String id, MarkerOptions options) {
		this.id = id;
		this.title = options.title;
		this.position = options.position;
	}

	public String a() {
		return id;
	}

	public LatLng b() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/** What a drag does. */
	public void setPosition(LatLng position) {
		this.position = position;
	}
}
