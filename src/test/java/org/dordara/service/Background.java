package org.dordara.service;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.dordara.EventBus;
import org.dordara.cache.LocationDatabase;
import org.dordara.journal.Trip;
import org.dordara.journal.Visit;
import org.dordara.receiver.AppEventSubscriber;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import app.util.WifiUtils;

/**
 * Test helpers for the background jobs: a fresh start for the singletons that outlive a test's
 * application, alarms fired, started services run to their end, Wi-Fi and location state.
 */
public final class Background {

    /**
     * Grows by one entry on each reset and is never emptied, for the reason given in reset.
     */
    private static final java.util.List<Object> REPLACED = new java.util.ArrayList<Object>();

    public static Application app() {
        // The application Robolectric made for the running test.
        return RuntimeEnvironment.getApplication();
    }

    /** Singletons, the bus and cached managers keep the previous test's objects: start afresh. */
    public static Application reset() throws Exception {
        // Replaced helpers stay referenced: LocationDatabase.finalize closes the current instance.
        Field database = LocationDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        // The old helper is kept before the field is cleared.
        REPLACED.add(database.get(null));
        // With the field cleared, getInstance builds a helper for this test's application.
        setStatic(LocationDatabase.class, "instance", null);
        setStatic(Trip.class, "activeTrip", null);
        setStatic(Visit.class, "activeVisit", null);
        // The cached managers belong to an earlier application's context; cleared, they are
        // fetched again from this one's shadowed services.
        setStatic(WifiUtils.class, "connectivityManager", null);
        setStatic(WifiUtils.class, "wifiManager", null);
        // ThreadEnforcer.ANY accepts posts from any thread, not only the main one.
        setStatic(EventBus.class, "broker", new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY, "test"));
        // Must follow the bus replacement, so anything it subscribes goes on the new bus.
        new AppEventSubscriber(app());
        // Created here, as on a device before any service runs: creating it posts on the bus while
        // holding the database, so a service posting a fix at that moment would deadlock with it.
        LocationDatabase.getInstance(app()).getDatabase();
        return app();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Waits until the AsyncTask executor is idle: the start-up checks App.onCreate queued on it
     * have run, and the device and GCM registration they queue in turn.
     */
    public static void awaitStartup() throws Exception {
        // Idle means nothing is queued in mTasks and mActive holds no running task.
        Object executor = android.os.AsyncTask.SERIAL_EXECUTOR;
        Field tasks = executor.getClass().getDeclaredField("mTasks");
        Field active = executor.getClass().getDeclaredField("mActive");
        tasks.setAccessible(true);
        active.setAccessible(true);
        // Gives up after 60 s and polls every 10 ms.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Read under the executor's monitor so the queue and the active task are seen
            // together.
            synchronized (executor) {
                if (((java.util.Collection<?>) tasks.get(executor)).isEmpty() && active.get(executor) == null) {
                    return;
                }
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Polls for up to 20 s, running the main looper between polls so work posted there can
     * proceed.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more pass runs what the last step posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the scheduled alarm with this action (its broadcast reaches OnAlarm). */
    public static void fireAlarm(String action) {
        // Only the first alarm with this action is fired; none at all fails the test.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms().fireAlarm(alarm);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no alarm " + action);
    }

    /** Takes the newest start request for the service class, or null. */
    public static Intent started(Class<?> type) {
        // A later match replaces an earlier one, so the newest wins; intents with no component are
        // skipped.
        Intent found = null;
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Runs the service with the intent as Android would and waits until it stops itself. */
    public static <T extends Service> T run(Class<T> type, Intent intent) throws Exception {
        // Created, then given one start command with flags 0 and start id 1.
        final ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // A service that never stops itself fails the test after 20 s.
        await(() -> shadowOf(controller.get()).isStoppedBySelf());
        return controller.get();
    }

    public static void setWifi(String ssid, String bssid) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as connected Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    public static Location fix(double lat, double lng, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    /** A fix reported by the platform's GPS. */
    public static void simulate(Location location) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Table and where are pasted into the SQL; args fill its ? placeholders in order.
     */
    public static int count(String table, String where, String... args) {
        Cursor cursor = LocationDatabase.getInstance(app()).getDatabase()
                .rawQuery("select count(*) from " + table + " where " + where, args);
        try {
            // count(*) always returns exactly one row.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
