/*
 * Places markers and moves the camera. The position-based addMarker optionally moves the camera
 * first, then builds MarkerOptions and adds them to the map. moveCamera takes its target from the
 * given point, then map.e(), then the best last known location, and gives up when all are null.
 * getAddress turns a location into Geocoder's first address line.
 */
package org.dordara.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import app.util.LocationUtils;
import edu.uoft.logaday.R;

public class MapHelper {

	public static com.google.android.gms.maps.model.i addMarker(Context context, com.google.android.gms.maps.c map,
			LatLng latLng, String title, com.google.android.gms.maps.model.a_2 icon, boolean animate) {
		// A null position is replaced by field a of map.b(), so map must be non-null here, even
		// though moveCamera tolerates a null map.
		if (latLng == null) {
			latLng = map.b().a;
		}
		if (animate) {
			moveCamera(context, map, latLng);
		}
		MarkerOptions options = new MarkerOptions().a(latLng).a(true).a(title).a(icon);
		return addMarker(context, map, options);
	}
	
	public static com.google.android.gms.maps.model.i addNotVisitedMarker(Context context,
			com.google.android.gms.maps.c map, LatLng latLng) {
		// Uses the notvisited drawable with an empty title, and always moves the camera to the
		// point.
		com.google.android.gms.maps.model.a_2 icon = com.google.android.gms.maps.model.b_2.a(R.drawable.notvisited);
		return addMarker(context, map, latLng, "", icon, true);
	}

	public static com.google.android.gms.maps.model.i addMarker(Context context, com.google.android.gms.maps.c map,
			MarkerOptions markerOptions) {
		return map.a(markerOptions);
	}
	
	public static String getAddress(Context context, Location location) {
		String locationText = "";
		try {
			Geocoder geocoder = new Geocoder(context);
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), 
					location.getLongitude(), 1);
			// An empty result makes get(0) throw. Like any other failure, this is caught and the
			// method returns an empty string.
			Address address = addresses.get(0);
			locationText = address.getAddressLine(0);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return locationText;		
	}
	
	public static void moveToCurrentLocation(Context context, com.google.android.gms.maps.c map) {
		moveCamera(context, map, null);
	}

	public static void moveCamera(Context context, com.google.android.gms.maps.c map, LatLng latLng) {
		if (map == null) {
			return;
		}
		if (!map.d()) {
			map.b(true);
		}
		// For example, a null latLng with map.e() null and no last known location returns below
		// without moving the camera, though map.b(true) may already have been called.
		if (latLng == null && map.e() == null) {
			Location bestLocation = LocationUtils.getBestLastKnownLocation(context);
			if (bestLocation != null) {
				latLng = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
			} else {
				return;
			}
		} else if (latLng == null) {
			latLng = new LatLng(map.e().getLatitude(), map.e().getLongitude());
		}
        map.a(com.google.android.gms.maps.b_2.a(
                new com.google.android.gms.maps.model.c().a(latLng).a(16.0F).a()));
}
	
}
