/*
 * Keeps app state, such as the last location, current trip, visit, place and location ids and a
 * connection-failure count, in the "cache" preferences file, each value saved as the JSON text of
 * a PrefEntry carrying expiry, type tag, value text and flag bits. Getters parse that entry and
 * return the caller's default when the key is absent, the text or value does not parse, or the
 * entry has expired. Flag bit 1 marks values dropped by every init and flag bit 2 values dropped
 * by purgeInvalidEntries. init must run before any other call.
 */
package org.dordara;

import app.util.DateUtils;
import app.util.NumberUtils;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import org.dordara.util.ExceptionLogger;
import org.dordara.util.SerializeUtils;

public class StateStore {
    // The logging tag for the class.
    private static final String TAG = StateStore.class.getSimpleName();
    protected static Context appContext;
    /**
     * Null until init; every getter's try block turns the resulting NullPointerException into the
     * default, but the setters throw.
     */
    private static PrefsStore prefs;
    private static Location lastLocation;

    public static float getFloatPref(String key, float defaultValue) {
        try {
            // An absent key reads as "", for which Gson's fromJson returns null, so the PrefEntry
            // constructor throws a NullPointerException and the catch below returns the default.
            PrefEntry entry = new PrefEntry(prefs.getString(key, ""));
            if (!entry.isExpired()) {
                // A stored value that is not a float, such as "abc", throws NumberFormatException
                // and also ends at the default.
                return Float.parseFloat(entry.value);
            }
        } catch (Exception x) {
        }

        return defaultValue;
    }

    public static int getIntPref(String key, int defaultValue) {
        try {
            PrefEntry entry = new PrefEntry(prefs.getString(key, ""));
            if (!entry.isExpired()) {
                return Integer.parseInt(entry.value);
            }
        } catch (Exception x) {
        }

        return defaultValue;
    }

    public static long getLongPref(String key, long defaultValue) {
        try {
            PrefEntry entry = new PrefEntry(prefs.getString(key, ""));
            if (!entry.isExpired()) {
                return Long.parseLong(entry.value);
            }
        } catch (Exception x) {
        }

        return defaultValue;
    }

    public static String getStringPref(String key, String defaultValue) {
        try {
            // An absent key yields defaultValue as the raw text; unless that text is PrefEntry
            // JSON, parsing fails and defaultValue is returned unchanged.
            PrefEntry entry = new PrefEntry(prefs.getString(key, defaultValue));
            if (!entry.isExpired()) {
                return entry.value;
            }
        } catch (Exception x) {
        }

        return defaultValue;
    }

    /**
     * Removes entries that are expired, unreadable or have flag bit 2 set.
     */
    public static void purgeInvalidEntries() {
        try {
            // Scans every key in the file, so a value written through PrefsStore directly rather
            // than as a PrefEntry is treated as unreadable and removed.
            Map<String, ?> all = prefs.getPrefs().getAll();
            for (String key : all.keySet()) {
                try {
                    // Non-string values fail this cast and land in the catch, which removes them.
                    String value = (String) all.get(key);
                    PrefEntry entry = new PrefEntry(value);
                    // Entries with only flag bit 1 survive here; init handles those.
                    if (entry.isExpired() || entry.isFlagTwoSet()) {
                        prefs.getPrefs().edit().remove(key).commit();
                    }
                } catch (Exception x) {
                    prefs.getPrefs().edit().remove(key).commit();
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    public static void setCurrentTripId(long tripId) {
        // Moves the old id into prev_trip_id first; e.g. current 7 then setCurrentTripId(9) leaves
        // prev_trip_id 7 and current_trip_id 9.
        setPrevTripId(getCurrentTripId());
        // Flag 2 lets purgeInvalidEntries drop the current trip while prev_trip_id, stored with
        // flag 0, is kept.
        putLong("current_trip_id", tripId, 2);
    }

    public static void setCurrentPlaceId(long placeId, boolean savePrevious) {
        // With savePrevious false, prev_place_id keeps whatever it held.
        if (savePrevious) {
            setPrevPlaceId(getCurrentPlaceId());
        }

        // Flag 0, so neither init nor purgeInvalidEntries removes the current place.
        putLong("current_place_id", placeId, 0);
    }

    public static void init(Context ctx) {
        appContext = ctx;
        prefs = new PrefsStore(ctx, "cache");

        // Drop expired, unreadable and flag bit 1 entries on start.
        Map<String, ?> all = prefs.getPrefs().getAll();
        // Same scan as purgeInvalidEntries, but with flag bit 1; e.g. the connection_failed
        // counter, written with flag 1, starts again from the default 0 after each init.
        for (String key : all.keySet()) {
            try {
                String value = (String) all.get(key);
                PrefEntry entry = new PrefEntry(value);
                if (entry.isExpired() || entry.isFlagOneSet()) {
                    prefs.getPrefs().edit().remove(key).commit();
                }
            } catch (Exception x) {
                prefs.getPrefs().edit().remove(key).commit();
            }
        }

        // Restores lastLocation now, because hasFreshLocation reads only the field and would
        // report false until something loads it.
        getLastLocation();
    }

    public static void setLastLocation(Location location) {
        if (location == null) {
            // Thrown before any field or entry changes, so a rejected call leaves the saved
            // location intact.
            throw new IllegalArgumentException("Location cannot be null");
        }

        lastLocation = location;
        // Rounded to six decimals, then narrowed to float, which keeps about seven significant
        // digits, so a coordinate like -79.383186 may read back differing in the last decimal.
        putFloat("latitude", (float) NumberUtils.roundDouble(location.getLatitude(), 6), 0);
        putFloat("longitude", (float) NumberUtils.roundDouble(location.getLongitude(), 6), 0);
        putFloat("accuracy", NumberUtils.roundFloat(location.getAccuracy(), 1), 0);
        // The whole Location is serialized here for getLastLocation to restore after a restart.
        putString("location", SerializeUtils.serialize(location), 0);
    }

    /* *******
     *Setters*
     *********/
    public static void putFloat(String key, float value, int flags) {
        // This TTL times 1000 still fits in a long and stays far below zero after adding the
        // current time, so PrefEntry clamps the expiry to -1 and isExpired never reports it
        // expired.
        putFloatWithTtl(key, value, -9223372036854775L, flags);
    }

    public static void putFloatWithTtl(String key, float value, long expiryInSecs, int flags) {
        // Expiry is now plus expiryInSecs * 1000; e.g. 60 gives an entry that reads as absent from
        // one minute after writing, and 0 makes it expire as soon as the clock moves past the
        // write time.
        prefs.putString(key, new PrefEntry(System.currentTimeMillis() + (expiryInSecs * 1000L), "float", String.valueOf(value), flags).toString());
    }

    public static void putInt(String key, int value, int flags) {
        putIntWithTtl(key, value, -9223372036854775L, flags);
    }

    public static void putIntWithTtl(String key, int value, long expiryInSecs, int flags) {
        prefs.putString(key, new PrefEntry(System.currentTimeMillis() + (expiryInSecs * 1000L), "integer", String.valueOf(value), flags).toString());
    }

    /**
     * Store a long value with no expiration time.
     *
     * @param key   value key
     * @param value value
     * @param flags additional flags
     */
    public static void putLong(String key, long value, int flags) {
        putLongWithTtl(key, value, -9223372036854775L, flags);
    }

    /**
     * Store a long value with a custom expiration time.
     *
     * @param key          value key
     * @param value        value
     * @param expiryInSecs expiry time in seconds from now
     * @param flags        additional flags
     */
    public static void putLongWithTtl(String key, long value, long expiryInSecs, int flags) {
        prefs.putString(key, new PrefEntry(System.currentTimeMillis() + (expiryInSecs * 1000L), "long", String.valueOf(value), flags).toString());
    }

    public static void putString(String key, String value, int flags) {
        putStringWithTtl(key, value, -9223372036854775L, flags);
    }

    public static void putStringWithTtl(String key, String value, long expiryInSecs, int flags) {
        // A null value is allowed; Gson leaves null fields out, so it reads back as null rather
        // than the default.
        prefs.putString(key, new PrefEntry(System.currentTimeMillis() + (expiryInSecs * 1000L), "string", value, flags).toString());
    }

    /**
     * Store boolean value, with no expiration time.
     *
     * @param key   value key
     * @param value value
     * @param flags additional flags
     */
    public static void putBoolean(String key, boolean value, int flags) {
        putBooleanWithTtl(key, value, -9223372036854775L, flags);
    }

    /**
     * Store boolean value, with expiration time.
     *
     * @param key          value key
     * @param value        value
     * @param expiryInSecs expiry time in seconds from now
     * @param flags        additional flags
     */
    public static void putBooleanWithTtl(String key, boolean value, long expiryInSecs, int flags) {
        prefs.putString(key, new PrefEntry(System.currentTimeMillis() + (expiryInSecs * 1000L), "boolean", String.valueOf(value), flags).toString());
    }

    public static void setLocationLogging(boolean logLocation) {
        putBoolean("location_logging", logLocation, 0);
    }

    /**
     * Checks if <code>key</code> is present.<br>
     *
     * @param key key to check
     */
    public static boolean hasKey(String key) {
        // Checks raw presence only, so it is true for an expired or unreadable entry too.
        return prefs.contains(key);
    }

    public static boolean getBooleanPref(String key, boolean defaultValue) {
        try {
            PrefEntry entry = new PrefEntry(prefs.getString(key, ""));
            if (!entry.isExpired()) {
                // parseBoolean never throws: any text other than "true", ignoring case, gives
                // false, so a non-boolean stored value returns false rather than the default.
                return Boolean.parseBoolean(entry.value);
            }
        } catch (Exception x) {
        }

        return defaultValue;
    }

    public static void setCurrentVisitId(long visitId) {
        setPrevVisitId(getCurrentVisitId());
        putLong("current_visit_id", visitId, 2);
    }

    public static void setSurveyLocation(Location location) {
        putString("survey_location", SerializeUtils.serialize(location), 2);
    }

    public static void setLastConnectedWifi(String ssid) {
        if (ssid != null) {
            // A null ssid is ignored, so the previous network stays recorded.
            putStringNoExpiry("last_connected_wifi", ssid);
        }
    }

    public static void putStringNoExpiry(String key, String value) {
        putString(key, value, 0);
    }

    /**
     * Checks key presence only; expired or unparseable coordinates still count.
     */
    public static boolean hasLastLocation() {
        // Both are stored together by setLastLocation; any hemisphere counts.
        return (hasKey("latitude") && hasKey("longitude"));
    }

    public static double getLatitude() {
        return getFloatPref("latitude", -1.0F);
    }

    public static void setCurrentLocationId(long locationId) {
        setPrevLocationId(getCurrentLocationId());
        putLong("current_location_id", locationId, 2);
    }

    public static void setSurveyTime(String isoDateTime) {
        putString("survey_time", isoDateTime, 2);
    }

    public static double getLongitude() {
        return getFloatPref("longitude", -1.0F);
    }

    public static void setPrevTripId(long tripId) {
        // Non-positive ids, such as the -1 from an absent current entry, are not saved, so prev
        // keeps the last real id.
        if (tripId > 0L) {
            putLong("prev_trip_id", tripId, 0);
        }
    }

    public static float getAccuracy() {
        return getFloatPref("accuracy", -1.0F);
    }

    public static void setPrevVisitId(long visitId) {
        if (visitId > 0L) {
            putLong("prev_visit_id", visitId, 0);
        }
    }

    public static Location getLastLocation() {
        // Loads from storage only while the field is null; after that, the in-memory value wins.
        if (lastLocation == null && hasKey("location")) {
            lastLocation = SerializeUtils.deserialize(getStringPref("location", ""), Location.CREATOR);
        }

        return lastLocation;
    }

    public static void setPrevLocationId(long locationId) {
        if (locationId > 0L) {
            putLong("prev_location_id", locationId, 0);
        }
    }

    public static LatLng getLastLatLng() {
        // Missing coordinates come back as LatLng(-1, -1), not null.
        return new LatLng(getLatitude(), getLongitude());
    }

    public static void setLastFixedLocationId(long locationId) {
        setPrevFixedLocationId(getLongPref("last_fixed_location", -1L));
        putLong("last_fixed_location", locationId, 0);
    }

    public static long getCurrentTripId() {
        return getLongPref("current_trip_id", -1L);
    }

    public static void setPrevFixedLocationId(long locationId) {
        if (locationId > 0L) {
            putLong("prev_fixed_location", locationId, 0);
        }
    }

    public static long getCurrentVisitId() {
        return getLongPref("current_visit_id", -1L);
    }

    public static void setCurrentPlace(long placeId) {
        setCurrentPlaceId(placeId, true);
    }

    public static long getCurrentLocationId() {
        return getLongPref("current_location_id", -1L);
    }

    public static void setPrevPlaceId(long placeId) {
        if (placeId > 0L) {
            putLong("prev_place_id", placeId, 0);
        }
    }

    public static LatLng getLastFixedLatLng() {
        try {
            // Expects text like "43.6,-79.4", giving LatLng(43.6, -79.4); no comma, an absent
            // entry or a parse failure returns null.
            String value = getStringPref("last_fixed_location", null);
            return (value == null || value.indexOf(',') < 0) ? null :
                    new LatLng(
                            Double.parseDouble(value.split(",")[0]),
                            Double.parseDouble(value.split(",")[1])
                    );
        } catch (Exception e) {
        }

        return null;
    }

    public static long getPrevFixedLocationId() {
        return getLongPref("prev_fixed_location", -1L);
    }

    public static long getCurrentPlaceId() {
        return getLongPref("current_place_id", -1L);
    }

    public static boolean hasCurrentTrip() {
        // -1 from an absent or expired entry, and any id of 0 or less, means no trip.
        return getCurrentTripId() > 0L;
    }

    public static boolean hasCurrentVisit() {
        return getCurrentVisitId() > 0L;
    }

    public static String getLastConnectedWifi() {
        return getStringPref("last_connected_wifi", "");
    }

    public static boolean isLocationLogging() {
        return getBooleanPref("location_logging", false);
    }

    public static int getConnectionFailures() {
        return getIntPref("connection_failed", 0);
    }

    public static void incrementConnectionFailures() {
        // Flag 1 keeps the count through purgeInvalidEntries but init drops it; e.g. after two
        // failures the next call stores 3.
        putInt("connection_failed", getConnectionFailures() + 1, 1);
    }

    /**
     * Determines if the last location is "fresh enough" and accurate.
     *
     * @return true if last location is recent enough
     */
    public static boolean hasFreshLocation() {
        // Reads only the in-memory field and Config; e.g. with the 900000 ms default age and 10000
        // accuracy limit, a fix 10 minutes old with 30 m accuracy passes, one 20 minutes old
        // fails.
        return (lastLocation != null &&
                System.currentTimeMillis() - lastLocation.getTime() <= Config.getMaxRecentLocationAge() &&
                lastLocation.getAccuracy() <= Config.getMinAccuracy());
    }

    public static Location getSurveyLocation() {
        Location location;

        try {
            location = SerializeUtils.deserialize(getStringPref("survey_location", ""), Location.CREATOR);
        } catch (Exception e) {
            location = getLastLocation();
        }

        return location;
    }

    public static String getSurveyTime() {
        // The default is the current date-time computed on each call, so an absent or expired
        // survey_time reads as now.
        return getStringPref("survey_time", DateUtils.getCurrentDateTime());
    }
}
