// Stand-in for Play Services' location client (shortened name g): relays the platform LocationManager's fixes and keeps geofences.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * No method here checks d(); the real client throws IllegalStateException when not connected.
 */
public class g {
	public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	public static final String EXTRA_LOCATION = "com.google.android.location.LOCATION";
	static final int SUCCESS = 0;

	/**
	 * Static and never cleared, so all instances share it; nothing here sends transitions as the
	 * device moves, unlike the real service.
	 */
	private static final Map<String, e> geofences = new LinkedHashMap<String, e>();
	private static final Map<String, PendingIntent> geofenceIntents = new LinkedHashMap<String, PendingIntent>();

	private final Context context;
	private final com.google.android.gms.common.c callbacks;
	private final Map<Object, LocationListener> relays = new ConcurrentHashMap<Object, LocationListener>();
	private volatile boolean connected;
	private volatile boolean connecting;

	public g(Context context, com.google.android.gms.common.c callbacks, com.google.android.gms.common.d failureListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/** Ids of the geofences added and not removed. */
	public static Map<String, e> activeGeofences() {
		return geofences;
	}

	/** The transition (1 enter, 2 exit, 4 dwell) of a geofence broadcast, or -1. */
	public static int a(Intent intent) {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	/** Connects (the stand-in never fails); the callbacks hear of it on the main looper. */
	public void b() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = true;
				callbacks.a(null);
			}
		});
	}

	/** Disconnects; listener updates end with the connection. */
	public void c() {
		connecting = false;
		connected = false;
		for (Object target : relays.keySet()) {
			if (target instanceof j) {
				remove(target);
			}
		}
	}

	public boolean d() {
		return connected;
	}

	public boolean e() {
		return connecting;
	}

	/** The newest of the platform's last known locations, or null. */
	public Location a() {
		return newestLastKnown(locationManager());
	}

	/** The newest last known location of the manager's providers, or null (also the map's fix). */
	public static Location newestLastKnown(LocationManager manager) {
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void a(LocationRequest request, j listener, Looper looper) {
		relay(request, listener, looper);
	}

	public void a(LocationRequest request, j listener) {
		relay(request, listener, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	/** Each fix is sent through the intent in extra EXTRA_LOCATION. */
	public void a(LocationRequest request, PendingIntent intent) {
		relay(request, intent, Looper.getMainLooper());
	}

	/** Removes the listener's updates. */
	public void a(j listener) {
		remove(listener);
	}

	public void a(List<e> fences, PendingIntent intent, h listener) {
		String[] ids = new String[fences.size()];
		synchronized (geofences) {
			for (int n = 0; n < ids.length; n++) {
				ids[n] = fences.get(n).a();
				geofences.put(ids[n], fences.get(n));
				geofenceIntents.put(ids[n], intent);
			}
		}
		listener.a(SUCCESS, ids);
	}

	public void a(List<String> ids, i listener) {
		synchronized (geofences) {
			for (String id : ids) {
				geofences.remove(id);
				geofenceIntents.remove(id);
			}
		}
		listener.b(SUCCESS, ids.toArray(new String[ids.size()]));
	}

	public void a(PendingIntent intent, i listener) {
		synchronized (geofences) {
			for (Iterator<Map.Entry<String, PendingIntent>> it = geofenceIntents.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, PendingIntent> entry = it.next();
				if (entry.getValue().equals(intent)) {
					geofences.remove(entry.getKey());
					it.remove();
				}
			}
		}
		listener.a(SUCCESS, intent);
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Listens to every platform fix (the passive provider) with the request's interval and smallest
	 * displacement, and hands each on until the request's number of updates is reached.
	 */
	private void relay(final LocationRequest request, final Object target, Looper looper) {
		remove(target);
		LocationListener relay = new LocationListener() {
			private int count;

			@Override
			public void onLocationChanged(Location location) {
				if (relays.get(target) != this) {
					return;
				}
				if (++count >= request.numUpdates) {
					remove(target);
				}
				if (target instanceof j) {
					((j) target).a(location);
				} else {
					try {
						((PendingIntent) target).send(context, 0, new Intent().putExtra(EXTRA_LOCATION, location));
					} catch (PendingIntent.CanceledException ex) {
						remove(target);
					}
				}
			}
		};
		relays.put(target, relay);
		// Only the interval and smallest displacement reach the platform; priority and fastest
		// interval go unused here, unlike the library.
		locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.interval,
				request.smallestDisplacement, relay, looper);
	}

	private void remove(Object target) {
		LocationListener relay = relays.remove(target);
		if (relay != null) {
			locationManager().removeUpdates(relay);
		}
	}
}
