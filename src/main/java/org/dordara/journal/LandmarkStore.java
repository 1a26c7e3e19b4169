package org.dordara.journal;

import android.content.ContentValues;
import android.content.Context;

import app.util.DateUtils;
import org.dordara.StateStore;
import org.dordara.cache.LocationDatabase;

/**
 * Landmarks seen at the current location, such as a connected Wi-Fi access point.
 */
public class LandmarkStore {

    public static long insertLandmark(Context context, String type, String key, String info) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("key", key);
        cv.put("info", info);
        // The landmark is tied to whichever location is current at insert time.
        cv.put("location_id", StateStore.getCurrentLocationId());
        cv.put("created_at", DateUtils.getCurrentDateTime());
        // The insert result is returned unchanged for the caller to check.
        return LocationDatabase.getInstance(context).insert("landmark", cv);
    }
}
