/*
 * A started and bound service that streams locations from a static locationClient and posts each
 * one, rounded, to EventBus as a LocationFix. The commands START, STOP and UPDATE arrive in intent
 * extras. handleCommand stores the latest command in pendingCommand and runs it at once when
 * locationClient.d() is true; otherwise it calls b(), and the a(Bundle) callback replays the
 * command through dispatchCommand. loggingActive keeps START and STOP from acting twice, and
 * StateStore records whether logging should be on, so a restart with no command resumes it.
 * Updates are delivered on a static HandlerThread looper.
 */
package org.dordara.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.ContextUtils;
import app.util.NumberUtils;
import org.dordara.Config;
import org.dordara.EventBus;
import org.dordara.StateStore;
import org.dordara.journal.EventLogger;
import org.dordara.receiver.LocationChangedReceiver;
import org.dordara.trip.LocationFix;

public class LocationMonitorService extends Service implements   
                    com.google.android.gms.common.c, com.google.android.gms.common.d,
                    com.google.android.gms.location.h, com.google.android.gms.location.j {
	public static final String serviceName = LocationMonitorService.class.getSimpleName();
	private final IBinder binder = new MonitorBinder(this);
	/**
	 * Static, so each new instance's onCreate replaces it, and commands always go to the latest
	 * client.
	 */
	private static com.google.android.gms.location.g locationClient;
	private static HandlerThread locationThread = null;

    /**
     * The last command received, replayed by a(Bundle). It starts empty, which dispatchCommand
     * ignores.
     */
    private String pendingCommand = "";
    /**
     * With compareAndSet, only the first START registers updates, and only the first STOP after it
     * takes the active-only branch.
     */
    private AtomicBoolean loggingActive = new AtomicBoolean(false);
	private long lastLocationTime;

    /**
     * Runs a command only when locationClient.d() is true; otherwise it logs to EventLogger and
     * logcat and drops the command. Comparison ignores case, and unknown or empty commands do
     * nothing.
     */
    private void dispatchCommand(String command) {

        if ("START".equalsIgnoreCase(command)) {
            if (locationClient.d()) {
                startLogging();
            } else {
                EventLogger.logError(this, serviceName, "Client not connected to start logging!");
                Log.w(serviceName, "Client not connected to start logging!");
            }
        } else if ("STOP".equalsIgnoreCase(command)) {
            if (locationClient.d()) {
                stopLogging();
            } else {
                EventLogger.logError(this, serviceName, "Client not connected to stop logging!");
                Log.w(serviceName, "Client not connected to stop logging!");
            }
        } else if ("UPDATE".equalsIgnoreCase(command)) {
            if (locationClient.d()) {
                requestSingleUpdate();
            } else {
                EventLogger.logError(this, serviceName, "Client not connected to update location!");
                Log.w(serviceName, "Client not connected to update location!");
            }
        }
    }

    /**
     * Builds a fresh request from Config on every call, so changed settings apply at the next
     * START. stopLogging and requestSingleUpdate change values on their own copies.
     */
    private LocationRequest buildLocationRequest() {

        // priority 102: balanced power accuracy
        return LocationRequest.a().a(102)
                .b(Config.getFastestInterval())
                .a(Config.getLocationMinDistance())
                .a(Config.getLocationMinTime());
    }

    /**
     * Rounds the fix in place before it is posted: accuracy and altitude to 1 decimal, speed to 3,
     * and latitude and longitude to 6, about 0.11 m of latitude. Fields the fix lacks are left as
     * they are. A rounding exception is logged, and the fix is still posted.
     */
    private void roundLocation(Location location) {

        if (location != null) {
            try {
                if (location.hasAccuracy())
                    location.setAccuracy(NumberUtils.roundFloat(location.getAccuracy(), 1));
                if (location.hasAltitude())
                    location.setAltitude(NumberUtils.roundDouble(location.getAltitude(), 1));
                if (location.hasSpeed())
                    location.setSpeed(NumberUtils.roundFloat(location.getSpeed(), 3));
                location.setLatitude(NumberUtils.roundDouble(location.getLatitude(), 6));
                location.setLongitude(NumberUtils.roundDouble(location.getLongitude(), 6));
            } catch (Exception ex) {
                Log.e("ONE-ITS", ex.getMessage(), ex);
            }
        }
    }

    /**
     * FLAG_ONE_SHOT lets the intent be used once, and FLAG_UPDATE_CURRENT refreshes an existing
     * match. Because the request code and receiver are always the same, repeated UPDATE calls
     * resolve to one PendingIntent.
     */
    private PendingIntent createLocationPendingIntent() {

        Intent intent = new Intent(this, LocationChangedReceiver.class);

        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registers this service for updates on the looper, marks logging on in StateStore and takes a
     * wake lock named after the service. This happens only on the first START since the last STOP.
     * A failure clears the flag so a later START can try again.
     */
    private synchronized void startLogging() {

        try {
            if (loggingActive.compareAndSet(false, true)) {
                locationClient.a(buildLocationRequest(), this, getLooper());
                StateStore.setLocationLogging(true);
                ContextUtils.acquireWakeLock(this, serviceName);
            }
        } catch (Exception ex) {
            loggingActive.set(false);
            Log.wtf(serviceName, "doLogging", ex);
        }
    }

    /**
     * Whatever the outcome, StateStore is set to off and the service stops itself. A later START
     * therefore runs in a new instance, and the wake lock from startLogging is released in the
     * onDestroy that follows stopSelf.
     */
    private void stopLogging() {

        try {
            locationClient.a(this);
            if (loggingActive.compareAndSet(true, false)) {
                locationClient.a(buildLocationRequest().a(0.0F).b(5), this);
            }
            locationClient.c();
        }
        catch (Exception ex) {
            Log.wtf(serviceName, "endLogging", ex);
        }
        finally {
            StateStore.setLocationLogging(false);
            stopSelf();
        }
    }

    /**
     * Builds a request with time and distance 0 and b(1), and pairs it with the PendingIntent for
     * LocationChangedReceiver instead of this service. UPDATE does not depend on START or on
     * loggingActive.
     */
    private void requestSingleUpdate() {
        try {
            locationClient.a(buildLocationRequest().a(0L).a(0.0F).b(1), createLocationPendingIntent());
        }
        catch (Exception ex) {
            Log.wtf(serviceName, "updateLocation", ex);
        }
    }

    /**
     * Replaces the thread when it is absent or dead, so getLooper can always return a looper.
     */
    private synchronized void ensureThread() {

        if (locationThread == null || !locationThread.isAlive()) {
            if (locationThread != null)
                locationThread.quit();

            locationThread = new HandlerThread(serviceName);
            locationThread.start();
        }
    }

    /**
     * Creates the thread on demand, so the first START needs no separate setup.
     */
    private synchronized Looper getLooper() {

        ensureThread();
        return locationThread.getLooper();
    }

    /**
     * Clearing loggingActive is what lets the replayed START pass startLogging's compareAndSet.
     * When StateStore says logging is off, b() is not called.
     */
    @Override
	public void a() {
        // Reconnects after disconnect only if the stored state says logging should continue; the
        // updates ended with the connection, so a replayed START registers them again.
        loggingActive.set(false);
        if (StateStore.isLocationLogging() && !locationClient.d())
            locationClient.b();
	}

    @Override
    public void a(int statusCode, String[] geofenceRequestIds) {

    }

    /**
     * A null command while StateStore says logging is off matches neither branch, so the service
     * stays idle. When the client is not ready, b() is called only if e() is also false; the
     * stored pendingCommand still runs in a(Bundle).
     */
    protected synchronized void handleCommand(Intent intent) {

        String cmd = null;

        if (intent != null && intent.getExtras() != null) {
            cmd = intent.getExtras().getString("edu.uoft.const.command");
        }

        // A null command (e.g. sticky restart) resumes logging when the stored state says it was
        // on, at once or when the client connects.
        if (cmd == null && StateStore.isLocationLogging()) {

            pendingCommand = "START";
            if (locationClient.d()) {
                startLogging();
            }
            else if (!locationClient.e()){
                locationClient.b();
            }
        }
        else if(cmd != null) {

            pendingCommand = cmd;
            if (locationClient.d()) {
                dispatchCommand(cmd);
            }
            else if (!locationClient.e()) {
                locationClient.b();
            }
        }
    }

	@Override
	public void a(Location location) {

	    lastLocationTime = SystemClock.elapsedRealtime();
        roundLocation(location);

        EventBus.post(new LocationFix(location, serviceName));
	}

	@Override
	public void a(Bundle connectionHint) {

        dispatchCommand(pendingCommand);
	}

	@Override
	public void a(com.google.android.gms.common.a_2 result) {
		if (result.a()) {
            Log.w(serviceName, "onConnectionFailed with a resolution (retry): " + result.b());

            StateStore.incrementConnectionFailures();
            if (StateStore.getConnectionFailures() <= 5) {
                locationClient.b();
            }
        }
		else {
            Log.e(serviceName, "onConnectionFailed with no resolution: " + result.b());
            stopSelf();
        }
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	@Override
	public void onCreate() {

        super.onCreate();

        locationClient = new com.google.android.gms.location.g(this, this, this);
        if (!locationClient.d())
            locationClient.b();
	}

	@Override
	public void onDestroy() {

        if (locationClient != null && locationClient.d()) {
            try {
                locationClient.c();
            } catch (Exception ex) {

            }
        }
		if (locationThread != null) {
		    locationThread.quit();
		    locationThread = null;
        }

		ContextUtils.releaseWakeLock(this, serviceName);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

        handleCommand(intent);
		return START_STICKY;
	} 
}
