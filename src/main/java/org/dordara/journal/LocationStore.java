package org.dordara.journal;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;

import app.util.DateUtils;
import org.dordara.StateStore;
import org.dordara.cache.LocationDatabase;

/**
 * A location row of dordara.sqlite with its local id; also records new fixes.
 */
public class LocationStore {

    private long localId;
    private Location location;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Id of the newest location row, or 0 when there is none.
     */
    public static long getLastLocationId(Context context) {
        return LocationDatabase.getInstance(context).getLastLocation().getLocalId();
    }

    /**
     * Inserts the fix as a location row and makes that row the current location.
     */
    public static void recordLocation(Context context, Location location) {
        ContentValues cv = new ContentValues();
        cv.put("provider", location.getProvider());
        cv.put("latitude", location.getLatitude());
        cv.put("longitude", location.getLongitude());
        cv.put("accuracy", location.getAccuracy());
        cv.put("altitude", location.getAltitude());
        cv.put("speed", location.getSpeed());
        cv.put("bearing", location.getBearing());
        // fix_time is the fix's own time in ms, while created_at is when the row was written.
        cv.put("fix_time", location.getTime());
        cv.put("created_at", DateUtils.getCurrentDateTime());
        long id = LocationDatabase.getInstance(context).insert("location", cv);
        // Only a positive row id moves the current location. A failed insert leaves the previous
        // one current.
        if (id > 0) {
            StateStore.setCurrentLocationId(id);
        }
    }
}
