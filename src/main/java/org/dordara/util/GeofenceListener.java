/*
 * Callback object handed to the location client through the shared GeofenceConstants.listener;
 * every piece of state it uses lives in GeofenceConstants. On a(Bundle) it builds a broadcast
 * PendingIntent to OnGeofenceReceiver. Then, by transitionType, it adds a geofence with geofenceId
 * around the client's returned location, removes geofences by geofenceId, or passes the intent and
 * the listener to the client. Three of the result callbacks log and then call c() on the client.
 * GeofenceConstants.locationClient must be set before the client calls back, since most of these
 * methods dereference it.
 */
package org.dordara.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.dordara.Config;
import org.dordara.journal.EventLogger;
import org.dordara.journal.LocationSpec;
import org.dordara.receiver.OnGeofenceReceiver;

@SuppressWarnings("deprecation")
class GeofenceListener implements com.google.android.gms.common.c, com.google.android.gms.common.d,
		com.google.android.gms.location.h, com.google.android.gms.location.i {

	@Override
	public void a(int statusCode, PendingIntent requestIntent) {
		Log.i("LocationUtils", "onRemoveGeofencesByPendingIntentResult LocationClience");
		GeofenceConstants.locationClient.c();
	}

	@Override
	public void a(int statusCode, String[] requestIds) {
		Log.i("LocationUtils", "onAddGeofencesResult LocationClience");
		EventLogger.writeLog(Config.getAppContext(), "onAddGeofencesResult", "onAddGeofencesResult LocationClience", "info");
		GeofenceConstants.locationClient.c();
	}

	@Override
	public void a(Bundle connectionHint) {
		Log.i("LocationUtils", "onConnected LocationClience");
		Intent intent = new Intent(Config.getAppContext(), OnGeofenceReceiver.class);
		intent.setAction("TRANSITION");
		// Request code 0, with the fixed action and target, gives every connection an equal
		// PendingIntent. FLAG_UPDATE_CURRENT keeps an existing match and replaces only its extras.
		PendingIntent requestIntent = PendingIntent.getBroadcast(Config.getAppContext(), 0, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		// A transitionType that matches none of the three constants does nothing, and calls
		// nothing on the client.
		if (GeofenceConstants.transitionType == GeofenceConstants.transitionEnter) {
			// With no fix yet no geofence is added, and the client disconnects as after an add.
			Location location = GeofenceConstants.locationClient.a();
			if (location != null) {
				addGeofence(GeofenceConstants.geofenceId, location, requestIntent);
			} else {
				GeofenceConstants.locationClient.c();
			}
		} else if (GeofenceConstants.transitionType == GeofenceConstants.transitionExit) {
			removeGeofences(GeofenceConstants.geofenceId);	
		} else if (GeofenceConstants.transitionType == GeofenceConstants.transitionDwell) {
			GeofenceConstants.locationClient.a(requestIntent, GeofenceConstants.listener);
		}
	}

	@Override
	public void a(com.google.android.gms.common.a_2 result) {
		Log.i("LocationUtils", "onConnectionFailed LocationClience");
	}

	@Override
	public void b(int statusCode, String[] requestIds) {
		Log.i("LocationUtils", "onRemoveGeofencesByRequestIdsResult LocationClience");
		GeofenceConstants.locationClient.c();
	}

	@Override
	public void a() {
		Log.i("LocationUtils", "onDisconnected LocationClience");
	}
	
	/**
	 * Wraps the location in one LocationSpec built from Config's geofence radius and expiry plus
	 * the value 7, and converts it with toGeofence. It then submits a one-element list, and the
	 * result comes back to the shared listener.
	 */
	public static void addGeofence(String id, Location location, PendingIntent requestIntent) {
		List<com.google.android.gms.location.e> list = new ArrayList<com.google.android.gms.location.e>();

		LocationSpec locationSpec = new LocationSpec(id, location.getLatitude(), location.getLongitude(),
				Config.getGeofenceRadius(), Config.getGeofenceExpiry(), 7);
		list.add(locationSpec.toGeofence());

		Log.i("LocationUtils", "Adding geofence " + location.getLatitude() + "," + location.getLongitude());
		EventLogger.writeLog(Config.getAppContext(), "onConnected", "Adding geofence " + location.getLatitude() + "," + location.getLongitude(), "info");
		GeofenceConstants.locationClient.a(list, requestIntent, GeofenceConstants.listener);
	}
	
	/**
	 * Copies the IDs into a list for the client call; with no arguments, an empty list is passed.
	 */
	public static void removeGeofences(final String... ids) {
		ArrayList<String> idList = new ArrayList<String>();
		for (String id : ids) {
			idList.add(id);
		}
		GeofenceConstants.locationClient.a(idList, GeofenceConstants.listener);
	}

	
}
