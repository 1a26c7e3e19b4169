package org.dordara.journal;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import app.util.LocationUtils;
import org.dordara.StateStore;
import org.dordara.cache.LocationDatabase;
import org.dordara.cache.RoutesDatabaseHelper;

/**
 * A stored place; the address holds the place's classification key.
 */
public class Place {

    private long id;
    private String name;
    private String address;
    private LatLng latLng;
    private PlaceListener listener;

    public Place(long id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public Place(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setListener(PlaceListener listener) {
        this.listener = listener;
    }

    /**
     * The stored place nearest to the last location and at most radiusMeters from it, made the
     * current place; null when there is none or no location yet.
     */
    public static Place findNearest(Context context, int radiusMeters) {
        Location location = LocationDatabase.getInstance(context).getLastLocation().getLocation();
        if (location == null) {
            return null;
        }
        Place nearest = null;
        // Starting at MAX_VALUE makes the first place within radiusMeters the first candidate.
        int nearestDistance = Integer.MAX_VALUE;
        Cursor cursor = LocationDatabase.getInstance(context).query("place", null);
        // With no cursor, no place is found and the current place is left as it was.
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                int distance = LocationUtils.distanceMeters(location.getLatitude(), location.getLongitude(), latitude, longitude);
                // A place must be within the radius and strictly nearer, so among equally near
                // places the first row wins. E.g. with radius 100 and places at 80 m and 60 m, the
                // 60 m one is kept.
                if (distance <= radiusMeters && distance < nearestDistance) {
                    nearestDistance = distance;
                    // The classification column fills address, so address holds the key rather
                    // than a street address.
                    nearest = new Place(cursor.getLong(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("classification")),
                            new LatLng(latitude, longitude));
                }
            }
        } finally {
            // Closed in finally, so a missing column does not leak the cursor.
            cursor.close();
        }
        // The current place changes only when a place is found. Otherwise the old one stays
        // current.
        if (nearest != null) {
            StateStore.setCurrentPlace(nearest.getId());
        }
        return nearest;
    }

    /**
     * Stores the last location as a new unnamed place and makes it the current place.
     */
    public static boolean saveCurrentPlace(Context context) {
        Location location = LocationDatabase.getInstance(context).getLastLocation().getLocation();
        if (location == null) {
            return false;
        }
        // Id -1 and an empty name and address go to insertPlace, and the row id it returns is used
        // instead.
        Place place = new Place(-1L, "", "", new LatLng(location.getLatitude(), location.getLongitude()));
        long id = new RoutesDatabaseHelper(context).insertPlace(place);
        // An id of 0 or less counts as a failed insert, and the current place then stays as it
        // was.
        if (id <= 0) {
            return false;
        }
        StateStore.setCurrentPlace(id);
        return true;
    }
}
