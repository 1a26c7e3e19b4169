package org.dordara.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.util.LocationUtils;
import app.util.WifiUtils;
import org.dordara.Config;
import org.dordara.EventBus;
import org.dordara.StateStore;
import org.dordara.cache.LocationDatabase;
import org.dordara.trip.LocationFix;
import org.dordara.util.SerializeUtils;

/**
 * Started by the monitor alarm: after a Wi-Fi scan freshens the fix, compares the newest location
 * with the last fixed one and broadcasts MYLOCATION_CHANGING when the device has left it, or
 * MYLOCATION_FIXED when a trip is under way and the device stayed since the previous check.
 */
public class LocationChangeService extends IntentService {
	private static final String TAG = LocationChangeService.class.getSimpleName();
	/**
	 * The longest wait for scan results, in ms (10 s). The check runs after it either way.
	 */
	private static final long SCAN_TIMEOUT = 10 * 1000L;
	/**
	 * Package-visible so that code in this package can notify the waiting thread. Without a
	 * notify, the wait ends at SCAN_TIMEOUT.
	 */
	static final Object scanLock = new Object();

	public LocationChangeService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LocationChangeReceiver receiver = new LocationChangeReceiver(this);
		registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		try {
			// The scan starts inside the lock, so its result cannot arrive before the wait.
			synchronized (scanLock) {
				// If no scan starts, nothing waits and the check uses the fix as it stands.
				if (WifiUtils.startWifiScan(this)) {
					scanLock.wait(SCAN_TIMEOUT);
				}
			}
			checkLocation();
		} catch (Exception e) {
			Log.e(TAG, "location check failed", e);
		} finally {
			// Runs even when the scan or check throws, so the receiver never stays registered past
			// this intent.
			WifiUtils.releaseWifiLock();
			unregisterReceiver(receiver);
		}
	}

	private void checkLocation() {
		Location fix = LocationUtils.getBestLastKnownLocation(this);
		// A fix too old or too coarse tells nothing about the device's position now.
		if (fix == null || System.currentTimeMillis() - fix.getTime() > Config.getMaxRecentLocationAge()
				|| fix.getAccuracy() > Config.getMinAccuracy()) {
			return;
		}
		Location previous = checkedLocation();
		// A fix no newer than the one already judged is skipped, so the same fix is never judged
		// twice.
		if (previous != null && fix.getTime() <= previous.getTime()) {
			return;
		}
		// Stored before the decisions below, so the next check compares against this fix.
		StateStore.putString("checked_location", SerializeUtils.serialize(fix), 0);

		if (!StateStore.hasCurrentTrip()) {
			Location fixed = lastFixedLocation();
			if (fixed == null) {
				fixed = previous;
			}
			// E.g. with a place radius of 100 m, a fix 150 m from the fixed location broadcasts
			// CHANGING.
			if (fixed != null && fixed.distanceTo(fix) > Config.getPlaceRadius()) {
				// This is the same object only when lastFixedLocation gave null and previous was
				// used instead.
				if (fixed == previous) {
					// No fixed location is recorded: the place being left becomes the current
					// location, where the trip starts.
					EventBus.post(new LocationFix(previous, TAG));
				}
				sendBroadcast(new Intent("edu.uoft.logaday.MYLOCATION_CHANGING"));
			}
		} else if (previous != null && previous.distanceTo(fix) <= Config.getPlaceRadius()) {
			// The fix becomes the current location, which the receiver records as the fixed one.
			EventBus.post(new LocationFix(fix, TAG));
			// During a trip, staying within the place radius since the previous check counts as
			// having stopped.
			sendBroadcast(new Intent("edu.uoft.logaday.MYLOCATION_FIXED"));
		}
	}

	/**
	 * The fix judged by the previous check, or null.
	 */
	private Location checkedLocation() {
		try {
			// A stored value that fails to deserialize counts as no previous check.
			return StateStore.hasKey("checked_location") ? SerializeUtils.deserialize(
					StateStore.getStringPref("checked_location", ""), Location.CREATOR) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The location row that OnEventReceiver saved as the last fixed location, or null.
	 */
	private Location lastFixedLocation() {
		// The -1 default and any id of 0 or less mean no fixed location has been recorded.
		long id = StateStore.getLongPref("last_fixed_location", -1L);
		if (id <= 0) {
			return null;
		}
		Cursor cursor = LocationDatabase.getInstance(this).getDatabase().query("location",
				new String[] {"latitude", "longitude"}, "id = ?", new String[] {String.valueOf(id)},
				null, null, null);
		try {
			// A deleted row gives null, so the previously checked fix is used instead.
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Only latitude and longitude are set, and they are all that distanceTo uses.
			Location location = new Location(TAG);
			location.setLatitude(cursor.getDouble(0));
			location.setLongitude(cursor.getDouble(1));
			return location;
		} finally {
			cursor.close();
		}
	}
}
