/*
 * Records a journey between two locations as a row in the local "trip" table. At most one trip is
 * open at a time; it is cached in a static field and can be reloaded from the trip id that
 * StateStore keeps. startTrip inserts a row holding the start point, or refreshes the open trip.
 * endTrip takes the end point from StateStore, works out distance and duration, and calls finish,
 * which writes the full row, posts a TripEvent, broadcasts the end and queues an upload request
 * path. The static entry points lock the class, while insert, update and finish lock the instance.
 */
package org.dordara.journal;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Locale;

import org.dordara.Config;
import org.dordara.EventBus;
import org.dordara.StateStore;
import org.dordara.cache.LocationDatabase;
import org.dordara.event.TripEvent;
import org.dordara.service.ServiceLauncher;

import app.util.DateUtils;
import app.util.LocationUtils;
import app.util.NumberUtils;

public class Trip {

    /**
     * The open trip shared by the static methods. It is null until currentTrip reloads it, and
     * endTrip sets it back to null.
     */
    private static Trip activeTrip;
    /**
     * Readable form of the duration, set only by setEndTime; it is never written to the database.
     */
    private String durationValue;
    private long tripId;
    private long fromPlaceId;
    private long toPlaceId;
    private double fromLongitude;
    private double fromLatitude;
    private double toLongitude;
    private double toLatitude;
    private float fromAccuracy;
    private float toAccuracy;
    private double distance;
    private double fuelConsumption;
    /**
     * Whole minutes, truncated by integer division: 150 seconds gives 2.
     */
    private int duration;
    private String startTime;
    /**
     * Stays null until setEndTime or endTrip assigns it, so insert writes a null end_time.
     */
    private String endTime;
    private String value;

    public Trip(double fromLongitude, double fromLatitude, String startTime) {
        super();
        this.fromLongitude = fromLongitude;
        this.fromLatitude = fromLatitude;
        this.startTime = startTime;
    }

    /**
     * Returns null when the query gives no cursor or no matching row; the cursor is closed in
     * finally on every path.
     */
    private static Trip loadTrip(Context context, long id) {
        Trip trip = null;
        Cursor cursor = null;
        try {
            cursor = LocationDatabase.getInstance(context).query("trip", "id=" + id);
            if (cursor == null) {
                return trip;
            }
            if (!cursor.moveToFirst()) {
                return trip;
            }
            trip = new Trip(
                cursor.getDouble(cursor.getColumnIndex("from_longitude")),
                cursor.getDouble(cursor.getColumnIndex("from_latitude")),
                cursor.getString(cursor.getColumnIndex("start_time"))
            );
            trip.setTripId(id);
            trip.setFromPlaceId(cursor.getLong(cursor.getColumnIndex("from_place_id")));
            trip.setToPlaceId(cursor.getLong(cursor.getColumnIndex("to_place_id")));
            trip.setFromAccuracy(cursor.getFloat(cursor.getColumnIndex("from_accuracy")));
            trip.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
            trip.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            trip.setToLatitude(cursor.getDouble(cursor.getColumnIndex("to_latitude")));
            trip.setToLongitude(cursor.getDouble(cursor.getColumnIndex("to_longitude")));
            trip.setToAccuracy(cursor.getFloat(cursor.getColumnIndex("to_accuracy")));
            // This runs after setDuration, so when both times parse, the duration is recomputed
            // from them and replaces the stored column value.
            trip.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
            trip.setFuelConsumption(cursor.getDouble(cursor.getColumnIndex("fuel_consumption")));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return trip;
    }

    /**
     * If no trip is cached or recoverable, this starts a new trip at the given point with the
     * current time and inserts it. If a trip is already open, it only refreshes that trip through
     * update, and the given coordinates, accuracy and place id are ignored.
     */
    public static synchronized void startTrip(Context context, double longitude, double latitude, float accuracy, long placeId) {

        if (Trip.currentTrip(context) == null) {
            activeTrip =
                new Trip(
                    longitude,
                    latitude,
                    DateUtils.getCurrentDateTime()
                );
            activeTrip.setFromAccuracy(accuracy);
            activeTrip.setFromPlaceId(placeId);
            activeTrip.insert(context);
        } else {
            activeTrip.update(context);
        }

    }	private void copyFrom(Trip t) {
        // Adopts every persisted field of t. update and finish use this when this instance has no
        // id but StateStore names a current trip. durationValue is left unchanged.
        this.tripId = t.tripId;
        this.fromPlaceId = t.fromPlaceId;
        this.toPlaceId = t.toPlaceId;
        this.fromLongitude = t.fromLongitude;
        this.fromLatitude = t.fromLatitude;
        this.toLongitude = t.toLongitude;
        this.toLatitude = t.toLatitude;
        this.fromAccuracy = t.fromAccuracy;
        this.toAccuracy = t.toAccuracy;
        this.distance = t.distance;
        this.fuelConsumption = t.fuelConsumption;
        this.duration = t.duration;
        this.startTime = t.startTime;
        this.endTime = t.endTime;
        this.value = t.value;
    }

    /**
     * Unlike its callers, this is not synchronized. If the row is missing, the cache stays null
     * and the next call queries the database again.
     */
    public static Trip currentTrip(Context context) {
        if (activeTrip != null) return activeTrip;
        long tripId = StateStore.getCurrentTripId();
        if (tripId > 0) activeTrip = loadTrip(context, tripId);
        return activeTrip;
    }

    public static synchronized void startCurrentTrip(Context context) {
        // Uses StateStore's last known position, accuracy and current place as the start of the
        // trip.
        Trip.startTrip(context, StateStore.getLongitude(), StateStore.getLatitude(), StateStore.getAccuracy(), StateStore.getCurrentPlaceId());
    }

    /**
     * Sets the end point and end time, then computes distance and duration. If either calculation
     * throws, the error is printed and the trip is still finished with whatever values were
     * already set.
     */
    public static synchronized void endTrip(Context context) {
        if (Trip.currentTrip(context) == null) {
            Log.w(
                "ONE-ITS",
                "Trying to finish non-existing trip"
            );
            return;
        }
        activeTrip.setToLongitude(StateStore.getLongitude());
        activeTrip.setToLatitude(StateStore.getLatitude());
        activeTrip.setToAccuracy(StateStore.getAccuracy());
        activeTrip.setToPlaceId(StateStore.getCurrentPlaceId());
        // Assigned directly rather than through setEndTime, so durationValue is not refreshed
        // here.
        activeTrip.endTime = DateUtils.getCurrentDateTime();
        try {
            // Straight-line meters between the start and end coordinates, as computed by
            // LocationUtils.
            activeTrip.setDistance(
                LocationUtils.distanceMeters(
                    activeTrip.fromLatitude,
                    activeTrip.fromLongitude,
                    activeTrip.toLatitude,
                    activeTrip.toLongitude
                )
            );
            // finish calls setEndTime with a new timestamp, which replaces this endTime and this
            // duration whenever the times parse.
            activeTrip.setDuration(
                DateUtils.secondsBetween(
                    activeTrip.startTime,
                    activeTrip.endTime
                ) / 60
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        activeTrip.finish(context);
        // -1 fails the positive-id test in currentTrip, so after a restart the ended trip is not
        // reloaded.
        StateStore.setCurrentTripId(-1);
        // Cleared last, after finish has used the instance, so the next startTrip creates a new
        // trip.
        activeTrip = null;
    }

    public void setToLongitude(double toLongitude) {
        this.toLongitude = toLongitude;
    }

    public void setFromAccuracy(float fromAccuracy) {
        this.fromAccuracy = fromAccuracy;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFromPlaceId(long fromPlaceId) {
        this.fromPlaceId = fromPlaceId;
    }

    /**
     * Only start fields go into the new row; the end point, distance and destination place id are
     * written later by finish.
     */
    public synchronized void insert(Context context) {
        // The row id becomes tripId and StateStore's current trip id, which lets currentTrip
        // recover this trip after the static cache is lost. The event and the broadcast are sent
        // only after the id is known, so listeners receive it. Any failure is logged and
        // swallowed, and tripId keeps its old value.
        try {
            String createdAt = DateUtils.getCurrentDateTime();
            ContentValues cv = new ContentValues();
            cv.put("from_latitude", fromLatitude);
            cv.put("from_longitude", fromLongitude);
            cv.put("from_accuracy", fromAccuracy);
            // A place id of 0 or less leaves the column out of the row.
            if (fromPlaceId > 0) cv.put("from_place_id", fromPlaceId);
            cv.put("start_time", startTime);
            cv.put("end_time", endTime);
            cv.put("created_at", createdAt);
            cv.put("updated_at", createdAt);
            tripId = LocationDatabase.getInstance(context).insert("trip", cv);
            StateStore.setCurrentTripId(tripId);

            EventBus.post(new TripEvent(0, this));

            Intent intent = new Intent("edu.uoft.logaday.TRIP_START");
            intent.putExtra("trip_id", tripId);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("ONE-ITS", e.getMessage(), e);
        }
    }

    public void setEndTime(String endTime) {
        // Derives minutes and readable text from startTime. For example, 10:00:00 to 10:02:30
        // gives 150 seconds, so duration becomes 2. If parsing fails, for example on a null time,
        // the error is swallowed and the earlier duration stays.
        this.endTime = endTime;
        try {
            int seconds = DateUtils.secondsBetween(startTime, endTime);
            duration = seconds / 60;
            durationValue = DateUtils.formatDuration(seconds);
        } catch (Exception e) {

        }
    }

    public void setToLatitude(double toLatitude) {
        this.toLatitude = toLatitude;
    }

    public void setToAccuracy(float toAccuracy) {
        this.toAccuracy = toAccuracy;
    }

    public void setToPlaceId(long toPlaceId) {
        this.toPlaceId = toPlaceId;
    }

    /**
     * If this instance has no id, it inserts itself when StateStore has no current trip, or
     * otherwise adopts that stored trip's fields. It then writes only distance, end time, fuel and
     * updated_at. The start fields and the duration column are left alone.
     */
    public synchronized void update(Context context) {
        try {
            if (tripId <= 0) {
                if (!StateStore.hasCurrentTrip()) {
                    insert(context);
                    return;
                } else {
                    Trip t = loadTrip(context, StateStore.getCurrentTripId());
                    copyFrom(t);
                }
            }

            String updatedAt = DateUtils.getCurrentDateTime();
            // Stamps the end time as now, so an open trip's row always shows the latest refresh.
            setEndTime(updatedAt);
            ContentValues cv = new ContentValues();
            cv.put("id", tripId);
            cv.put("distance", distance);
            cv.put("end_time", endTime);
            cv.put("fuel_consumption", fuelConsumption);
            cv.put("updated_at", updatedAt);
            LocationDatabase.getInstance(context).update("trip", cv, "id=" + tripId);
        } catch (Exception e) {
            Log.e("ONE-ITS", e.getMessage(), e);
        }
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    /**
     * Recovers a missing id the same way update does, but when StateStore has no trip it only logs
     * a warning and does not insert.
     */
    public synchronized void finish(Context context) {
        try {
            if (tripId <= 0) {
                if (!StateStore.hasCurrentTrip()) {
                    Log.w("ONE-ITS", "Trying to end non-existing trip");
                    return;
                } else {
                    Trip t = loadTrip(context, StateStore.getCurrentTripId());
                    copyFrom(t);
                }
            }

            Log.i("ONE-ITS", String.format(Locale.US, "distance: %s fuel: %s duration: %s", NumberUtils.formatDecimal(distance, 4), NumberUtils.formatDecimal(fuelConsumption, 5), NumberUtils.formatDecimal(duration, 2)));

            String updatedAt = DateUtils.getCurrentDateTime();
            // Overwrites the end time set by endTrip with this timestamp, and recomputes the
            // duration from it.
            setEndTime(updatedAt);
            ContentValues cv = new ContentValues();
            cv.put("from_latitude", fromLatitude);
            cv.put("from_longitude", fromLongitude);
            cv.put("from_accuracy", fromAccuracy);
            cv.put("to_latitude", toLatitude);
            cv.put("to_longitude", toLongitude);
            cv.put("to_accuracy", toAccuracy);
            if (fromPlaceId > 0) cv.put("from_place_id", fromPlaceId);
            if (toPlaceId > 0) cv.put("to_place_id", toPlaceId);
            cv.put("distance", distance);
            cv.put("duration", duration);
            // Here fuel is stored as text formatted to 6 decimals, whereas update writes the raw
            // double.
            cv.put("fuel_consumption", NumberUtils.formatDecimal(fuelConsumption, 6));
            cv.put("end_time", endTime);
            cv.put("updated_at", updatedAt);
            LocationDatabase.getInstance(context).update("trip", cv, "id=" + tripId);

            EventBus.post(new TripEvent(2, this));

            Intent intent = new Intent("edu.uoft.logaday.TRIP_END");
            intent.putExtra("trip_id", tripId);
            context.sendBroadcast(intent);

            // The upload is queued only when the trip has a row id. Times are converted to UTC and
            // URL-encoded so they can sit in path segments. Place ids of 0 are sent as they are,
            // rather than left out as they are in the row.
            if (tripId > 0) {
                String encoding = Config.getEncoding();

                // queue the trip record for upload

                ServiceLauncher.queueRequest(
                    context,
                    String.format(
                        Locale.US,
                        "/db/add/Trip/from_longitude/%s/from_latitude/%s/from_accuracy/%s/" +
                            "to_longitude/%s/to_latitude/%s/to_accuracy/%s/distance/%s/duration/%s/" +
                            "fuel_consumption/%s/start_time/%s/end_time/%s/from_place_id/%s/" + "to_place_id/%s/" + "local_id/%d/time_offset/%s",
                        fromLongitude,
                        fromLatitude,
                        fromAccuracy,
                        toLongitude,
                        toLatitude,
                        toAccuracy,
                        distance,
                        duration,
                        fuelConsumption,
                        URLEncoder.encode(DateUtils.convertToUtc(startTime), encoding),
                        URLEncoder.encode(DateUtils.convertToUtc(endTime), encoding),
                        fromPlaceId,
                        toPlaceId,
                        tripId,
                        DateUtils.getUrlEncodedUtcOffset()
                    )
                );
            }
        } catch (Exception e) {
            Log.e("ONE-ITS", e.getMessage(), e);
        }
    }

    public void setFuelConsumption(double fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
    }
}
