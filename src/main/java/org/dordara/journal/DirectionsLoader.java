package org.dordara.journal;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import org.dordara.net.directions.DirectionsRequest;
import org.dordara.net.directions.DirectionsUriRequest;

/**
 * One stored trip and its route. Once it has a listener it asks Google Directions for the route
 * from its start to its end point, and tells the listener on the main thread when that is done.
 */
public class DirectionsLoader implements com.c.a.a.b_2<RouteResponse> {

    private static final String DIRECTIONS_URL =
            "https://maps.googleapis.com/maps/api/directions/json?origin=%s,%s&destination=%s,%s";

    private final double distance;
    private final long duration;
    private final double fuelConsumption;
    private final String startTime;
    private final double fromLongitude;
    private final double fromLatitude;
    private final double toLongitude;
    private final double toLatitude;
    private DirectionsListener listener;
    /**
     * Written on the request's thread and read from the main thread, hence volatile.
     */
    private volatile Route route;
    private volatile String status = "Loading route";
    private boolean started;

    public DirectionsLoader(double distance, long duration, double fuelConsumption, String startTime,
            double fromLongitude, double fromLatitude, double toLongitude, double toLatitude) {
        this.distance = distance;
        this.duration = duration;
        this.fuelConsumption = fuelConsumption;
        this.startTime = startTime;
        this.fromLongitude = fromLongitude;
        this.fromLatitude = fromLatitude;
        this.toLongitude = toLongitude;
        this.toLatitude = toLatitude;
    }

    /**
     * Sets the listener and, the first time, starts loading the route.
     */
    public void setListener(DirectionsListener listener) {
        this.listener = listener;
        // A later listener only replaces who is told. It never starts a second request.
        if (!started) {
            started = true;
            load();
        }
    }

    private void load() {
        // Locale.US keeps '.' as the decimal separator, and the URL takes latitude first, e.g.
        // origin=43.66,-79.39.
        String url = String.format(Locale.US, DIRECTIONS_URL, fromLatitude, fromLongitude,
                toLatitude, toLongitude);
        // The request runs on its own thread so the caller never blocks on the network.
        final DirectionsRequest request = new DirectionsRequest(new DirectionsUriRequest(url, this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                request.b();
            }
        }, "DirectionsLoader").start();
    }

    /**
     * Told by the request, on its thread, with the parsed answer or null when it failed.
     */
    @Override
    public void a(com.c.a.a.c<RouteResponse> response) {
        finish(response == null ? null : response.a());
    }

    private void finish(RouteResponse response) {
        Route[] routes = response == null ? null : response.getRoutes();
        // Only the first route is kept. With no routes, route stays null while status still
        // changes.
        if (routes != null && routes.length > 0) {
            route = routes[0];
        }
        // Status always leaves "Loading route" once an answer or a failure arrives, so callers can
        // tell loading from done.
        status = response == null ? "Route not loaded" : response.getStatus();
        // Posted so that onComplete runs on the main thread, as DirectionsListener promises.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so the most recently set one is told.
                // With none set, nobody is told.
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    public Route getRoute() {
        return route;
    }

    public String getStatus() {
        return status;
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public double getFuelConsumption() {
        return fuelConsumption;
    }

    public String getStartTime() {
        return startTime;
    }
}
