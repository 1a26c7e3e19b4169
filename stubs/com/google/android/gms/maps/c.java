// Stand-in for Play Services Maps' map (shortened name c), kept in memory: markers, polylines, camera, my-location layer.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.i;

import java.util.ArrayList;
import java.util.List;

public class c {
	private final Context context;
	private final List<i> markers = new ArrayList<i>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private e dragListener;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0F);
	private boolean myLocationEnabled;
	private int markerCount;

	c(Context context) {
		this.context = context;
	}

	/**
	 * Only stored: no drag ever happens here unless a caller invokes the listener itself.
	 */
	public void a(e listener) {
		dragListener = listener;
	}

	/** Removes all markers and polylines. */
	public void c() {
		markers.clear();
		polylines.clear();
	}

	public CameraPosition b() {
		return camera;
	}

	public void b(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean d() {
		return myLocationEnabled;
	}

	/** The platform's newest last known location while the my-location layer is on, else null. */
	public Location e() {
		if (!myLocationEnabled) {
			return null;
		}
		return com.google.android.gms.location.g.newestLastKnown(
				(LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	public i a(MarkerOptions options) {
		i marker = new i("m" + markerCount++, options);
		markers.add(marker);
		return marker;
	}

	public void a(CameraUpdate update) {
		camera = update.apply(camera);
	}

	public void a(PolylineOptions options) {
		polylines.add(options);
	}

	public List<i> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	public e getDragListener() {
		return dragListener;
	}
}
