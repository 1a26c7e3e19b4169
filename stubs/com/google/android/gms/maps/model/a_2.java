// Stand-in for Play Services Maps' bitmap descriptor (shortened name a_2): a drawable resource id.
package com.google.android.gms.maps.model;

public class a_2 {
	private final int resourceId;

	a_2(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
