package app.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils {
	/*
	 * Variables ---------------------------------------------------------------------------------
	 */
	private static LocationManager locationManager;

	/*
	 * Public Methods ----------------------------------------------------------------------------
	 */

	public static int distanceMeters(double lat1, double lng1, double lat2,
			double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		// Rounds the float distance to the nearest whole metre.
		return Math.round(results[0]);
	}

	/**
	 * @return the locationManager
	 */
	public static LocationManager getLocationManager(Context context) {
		// Cached on first call, so later calls ignore the Context they are given.
		if (LocationUtils.locationManager == null) {
			LocationUtils.locationManager =
					(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		return LocationUtils.locationManager;
	}

	public static void showLocationSettingsNotification(Context context,
			String title, String message) {
		Intent notificationIntent =
				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

		PendingIntent intent =
				PendingIntent.getActivity(context, 0, notificationIntent, 0);

		UiUtils.showNotification(context,
				1,
				"Location provider required", title, message, intent);
	}

	/**
	 * Checks if the GPS provider is enabled and otherwise displays a
	 * notification if requested
	 * 
	 * @param context
	 * @param showNotification
	 * @return
	 */
	public static boolean ensureGpsEnabled(Context context,
			boolean showNotification) {
		boolean enabled =
				getLocationManager(context)
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!enabled && showNotification) {
			showLocationSettingsNotification(context, "GPS provider required",
					"Please enable GPS location provider");
		}

		return enabled;
	}

	/**
	 * Returns the last known GPS location, unless the last known network
	 * location is at least five minutes more recent or no GPS fix exists.
	 */
	public static Location getBestLastKnownLocation(Context context) {
		LocationManager lm =
				(LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gpsLocation =
				lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (gpsLocation != null) {
			if (location != null) {
				float deltaMinutes =
						Math.abs(gpsLocation.getTime() - location.getTime()) / (60 * 1000);

				// Keep the network fix only if it is substantially more recent.
				if (deltaMinutes < 5 || gpsLocation.getTime() >= location.getTime()) {
					location = gpsLocation;
				}
			}
			else {
				location = gpsLocation;
			}
		}

		return location;
	}

	/**
	 * Called to ensure that at least one location provider is available
	 * 
	 * @param context
	 * @param showGpsNotification
	 *            whether or not to show notification to the user if GPS
	 *            provider is not available
	 * @return true if GPS or network provider is available
	 */
	public static boolean ensureLocationEnabled(Context context,
			boolean showGpsNotification) {
		boolean providerAvailable = false;

		locationManager = getLocationManager(context);

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providerAvailable = true;

			// Reached when at least one provider is on; if network is off, that notice is always
			// shown, whatever showGpsNotification says.
			if (!locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				LocationUtils
						.showLocationSettingsNotification(context,
								"Network provider required",
								"Please enable Network location provider");
			}
			else if (showGpsNotification) {
				if (!locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					LocationUtils
							.showLocationSettingsNotification(context,
									"GPS provider required",
									"Please enable GPS location provider");
				}
			}
		}
		else {
			LocationUtils.showLocationSettingsNotification(context,
					"Location provider required",
					"Please enable GPS and Network location providers");
		}

		return providerAvailable;
	}
}
