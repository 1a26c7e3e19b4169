package org.dordara.journal;

/**
 * A circular region to watch: centre, radius in metres, expiry in ms and transition types.
 */
public class LocationSpec {

    private final String id;
    private final double latitude;
    private final double longitude;
    /**
     * Radius and expiry are passed on unchanged, with no check of sign or range.
     */
    private final float radius;
    private final long expiry;
    private final int transitions;

    public LocationSpec(String id, double latitude, double longitude, float radius, long expiry, int transitions) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiry = expiry;
        this.transitions = transitions;
    }

    public com.google.android.gms.location.e toGeofence() {
        // A new object is built on each call, and the argument order must match that
        // constructor's.
        return new com.google.android.gms.location.e(id, latitude, longitude, radius, expiry, transitions);
    }
}
