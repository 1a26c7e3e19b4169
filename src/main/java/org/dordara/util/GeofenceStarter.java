package org.dordara.util;

import android.content.Context;

import org.dordara.StateStore;

/**
 * Connects a location client whose callbacks (GeofenceListener) add a geofence around the current
 * place on enter, or remove it on exit. The geofence is named after the current place id.
 */
public class GeofenceStarter {

	public static void addAtCurrentPlace(Context context) {
		start(context, GeofenceConstants.transitionEnter);
	}

	public static void removeAtCurrentPlace(Context context) {
		start(context, GeofenceConstants.transitionExit);
	}

	private static void start(Context context, int transitionType) {
		// The id and type sit in shared static fields, so a second call before the first one
		// finishes replaces both. An example is a remove right after an add.
		GeofenceConstants.geofenceId = "place-" + StateStore.getCurrentPlaceId();
		GeofenceConstants.transitionType = transitionType;
		GeofenceConstants.locationClient = new com.google.android.gms.location.g(context,
				GeofenceConstants.listener, GeofenceConstants.listener);
		GeofenceConstants.locationClient.b();
	}
}
