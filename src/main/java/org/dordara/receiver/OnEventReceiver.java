/*
 * Reacts to system broadcasts and to the app's own location, trip and visit broadcasts by
 * scheduling or cancelling alarms, logging, and updating the trip and visit journal. Connectivity
 * changes are throttled through a static timestamp map and record Wi-Fi landmarks. The
 * location-changing branch starts a trip and ends the visit. The location-fixed branch may show a
 * survey, then starts a visit and ends the trip. An exception is caught and printed, stopping the
 * rest of that broadcast's handling.
 */
package org.dordara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.util.Log;

import java.util.HashMap;

import app.device.DeviceInfo;
import app.util.WifiUtils;
import org.dordara.Config;
import org.dordara.EventBus;
import org.dordara.DordaraUtils;
import org.dordara.StateStore;
import org.dordara.journal.EventLogger;
import org.dordara.journal.LandmarkStore;
import org.dordara.journal.Place;
import org.dordara.journal.Trip;
import org.dordara.journal.Visit;
import org.dordara.service.AlarmScheduler;
import org.dordara.service.ServiceLauncher;
import org.dordara.trip.Placeholder;
import org.dordara.util.GeofenceStarter;

public class OnEventReceiver extends BroadcastReceiver {

	/**
	 * Static, so the time of the last connectivity broadcast lasts as long as the process.
	 * CONNECTIVITY_ACTION is its only key.
	 */
	private static HashMap<String, Long> lastConnectivityTimes = new HashMap<String, Long>();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		try {
			// A broadcast with no action throws here, and the outer catch swallows the exception.
			if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
				StateStore.purgeInvalidEntries();
				AlarmScheduler.scheduleAllAlarms(context);
				EventLogger.writeLog(context, getClass().getName(), "onReceive", action);
			} else if (action.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED)) {
				EventLogger.writeLog(context, getClass().getName(), "onReceive", action);
			} else if (action.equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED)) {
				EventLogger.writeLog(context, getClass().getName(), "onReceive", action);
			} else if (action.equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {
				EventLogger.writeLog(context, getClass().getName(), "onReceive", action);
			} else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {
				AlarmScheduler.cancelAllAlarms(context);
				EventLogger.writeLog(context, getClass().getName(), "onReceive", action);
			} else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {
				AlarmScheduler.scheduleAllAlarms(context);
			} else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
				// After an app update, alarms are reset and the new version code and name are
				// logged.
				AlarmScheduler.resetAllAlarms(context);
				DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
				EventLogger.writeLog(context, getClass().getName(), action,
						deviceInfo.getVersionCode() + "," + deviceInfo.getVersionName());
			} else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
				// ignored
			} else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// writeLog is true for the first connectivity broadcast, or when more than 20 s
				// have passed since the previous one. The time is refreshed on every broadcast, so
				// a burst keeps resetting it: broadcasts at 0, 15 and 30 s log only at 0 s.
				boolean writeLog = false;
				if (lastConnectivityTimes.containsKey(ConnectivityManager.CONNECTIVITY_ACTION)) {
					if (System.currentTimeMillis()
							- lastConnectivityTimes.get(ConnectivityManager.CONNECTIVITY_ACTION) > 20 * 1000) {
						writeLog = true;
					}
				} else {
					writeLog = true;
				}
				lastConnectivityTimes.put(ConnectivityManager.CONNECTIVITY_ACTION,
						System.currentTimeMillis());

				if (WifiUtils.isWifiConnected(context)) {
					WifiInfo wifiInfo = WifiUtils.getConnectionInfo(context);
					// Acts only when the access point BSSID changes, so reconnecting to the same
					// access point records nothing; the BSSID is stored only with its log, so one
					// the throttle suppressed is recorded by a later event.
					if (!StateStore.getLastConnectedWifi().equalsIgnoreCase(wifiInfo.getBSSID())) {
						String info = wifiInfo.getSSID() + "-" + wifiInfo.getBSSID();
						if (writeLog) {
							StateStore.setLastConnectedWifi(wifiInfo.getBSSID());
							LandmarkStore.insertLandmark(context, "WIFI",
									wifiInfo.getBSSID(), wifiInfo.getSSID() + ",connected");
							EventLogger.writeLog(context, getClass().getName(), action, info);
						}
					}
				} else if (!WifiUtils.isConnectedOrConnecting(context) && writeLog) {
					EventLogger.writeLog(context, getClass().getName(), action, "connection lost");
				}
			} else if (action.equalsIgnoreCase("edu.uoft.logaday.MYLOCATION_CHANGING")) {
				// The class lock keeps this block and the location-fixed block from interleaving
				// their trip, visit and geofence updates.
				synchronized (OnEventReceiver.class) {
					AlarmScheduler.scheduleAlarm(context, "OBDService");
					Config.getStore().putBoolean("has_geofence", false);
					GeofenceStarter.removeAtCurrentPlace(context);
					Trip.startCurrentTrip(context);
					Visit.endCurrentVisit(context);
					EventLogger.writeLog(context, getClass().getName(), "onReceive", action);
				}
			} else if (action.equalsIgnoreCase("edu.uoft.logaday.MYLOCATION_FIXED")) {
				synchronized (OnEventReceiver.class) {
					ServiceLauncher.updateLocationMonitor(context);
					StateStore.setLastFixedLocationId(StateStore.getCurrentLocationId());
					AlarmScheduler.cancelAlarm(context, "OBDService");
					// Because of this inner try, a failure while finding places or showing the
					// survey still lets the geofence, visit and trip steps below run.
					try {
						// check does place exists for current location
						long currentPlaceId = StateStore.getCurrentPlaceId();
						Place nearestPlace = Place.findNearest(context, Config.getPlaceRadius());
						// A survey is shown in two cases: no place lies within the configured
						// radius and saveCurrentPlace returns true, or the nearest place is not
						// the current one and the always-show setting is on. A nearest place equal
						// to the current one shows nothing.
						if (nearestPlace == null || (currentPlaceId != nearestPlace.getId() &&
								Config.isAlwaysShowTripSurvey())) {
							// check does user wants to add a place
							boolean addPlace = true;
							if (nearestPlace == null) {
								addPlace = Place.saveCurrentPlace(context);
							}
							if (addPlace) {
								// A current trip id above zero gives a trip survey for that trip;
								// otherwise the survey is for the current location id.
								String surveyType = "trip";
								long locId = StateStore.getCurrentTripId();
								if (locId <= 0) {
									surveyType = "location";
									locId = StateStore.getCurrentLocationId();
								}
								DordaraUtils.showSurveyNotification(context, Config.getActivitySurveyFile(),
										"Trip Survey", surveyType, locId);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					GeofenceStarter.addAtCurrentPlace(context);
					// The trip id is read before Trip.endTrip runs, so the new visit gets the id
					// of the trip being ended.
					Visit.startVisit(context, StateStore.getCurrentPlaceId(), StateStore.getCurrentTripId());
					if (StateStore.hasCurrentTrip()) {
						Trip.endTrip(context);
					}
					EventLogger.writeLog(context, getClass().getName(), "onReceive", action);
				}
			} else if (action.equalsIgnoreCase("edu.uoft.logaday.TRIP_START")) {
				// A missing extra reads as -1. The start broadcasts also post a Placeholder, which
				// AppEventSubscriber turns into a widget update, while the end broadcasts only
				// log.
				long tripId = intent.getLongExtra("trip_id", -1);
				EventLogger.logDebug(context,"ACTION_TRIP_START", "Trip id:"+tripId);
				EventBus.post(new Placeholder());
			} else if (action.equalsIgnoreCase("edu.uoft.logaday.TRIP_END")) {
				long tripId = intent.getLongExtra("trip_id", -1);
				EventLogger.logDebug(context,"ACTION_TRIP_END", "Trip id:"+tripId);
			} else if (action.equalsIgnoreCase("edu.uoft.logaday.VISIT_START")) {
				long visitId = intent.getLongExtra("visit_id", -1);
				EventLogger.logDebug(context,"ACTION_VISIT_START", "Visit id:"+visitId);
				EventBus.post(new Placeholder());
			} else if (action.equalsIgnoreCase("edu.uoft.logaday.VISIT_END")) {
				long visitId = intent.getLongExtra("visit_id", -1);
				EventLogger.logDebug(context,"ACTION_VISIT_END", "Visit id:"+visitId);
			} else if ("EXIT".equalsIgnoreCase(action)) {
				Log.i("GEOFENCE", "******************** EXIT ****************");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
