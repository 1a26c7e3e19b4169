/*
 * Records a stay at a place as a row in the local "visit" table, with the same lifecycle as a
 * trip. One open visit is cached in a static field and can be reloaded from the visit id that
 * StateStore keeps. startVisit inserts a new visit or re-points the open one to a place and trip,
 * and update stamps the running end time. endCurrentVisit computes the duration and calls finish,
 * which writes the duration and end time, broadcasts the end and queues an upload request path.
 * startVisit, insert and update are synchronized, while endCurrentVisit and finish are not.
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
import org.dordara.StateStore;
import org.dordara.cache.LocationDatabase;
import org.dordara.service.ServiceLauncher;

import app.util.DateUtils;

/**
 * Event class that stores the user's dwelling information.
 */
public class Visit {

    /**
     * Open visit shared by the static methods; null after endCurrentVisit or before currentVisit
     * reloads it.
     */
    private static Visit activeVisit;

    private long visitId;
    private long placeId;
    private long spareId;
    private long tripId;
    /**
     * Stored in minutes, truncated, as set by setEndTime or endCurrentVisit.
     */
    private int duration;
    private String durationText;
    private String startTime;
    private String endTime;

    public Visit(long placeId, long tripId, String startTime) {
        super();
        this.placeId = placeId;
        this.tripId = tripId;
        this.startTime = startTime;
    }

    /**
     * Restores only the id, place, trip and start time, so a reloaded visit has no end time or
     * duration until setEndTime runs. Returns null when there is no matching row.
     */
    private static Visit loadVisit(Context context, long id) {
        Visit visit = null;
        Cursor cursor = null;
        try {
            cursor = LocationDatabase.getInstance(context).query("visit", "id=" + id);
            if (cursor == null) {
                return visit;
            }
            if (!cursor.moveToFirst()) {
                return visit;
            }
            visit = new Visit(
                cursor.getLong(cursor.getColumnIndex("place_id")),
                cursor.getLong(cursor.getColumnIndex("trip_id")),
                cursor.getString(cursor.getColumnIndex("start_time"))
            );
            visit.setVisitId(id);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return visit;
    }

    /**
     * With an open visit, the new place and trip replace its own and are written by update.
     * Otherwise a new visit starts now.
     */
    public static synchronized void startVisit(Context context, long placeId, long tripId) {
        if (Visit.currentVisit(context) == null) {
            activeVisit =
                new Visit(
                    placeId,
                    tripId,
                    DateUtils.getCurrentDateTime()
                );
            activeVisit.insert(context);
        } else {
            activeVisit.placeId = placeId;
            activeVisit.tripId = tripId;
            activeVisit.update(context);
        }

    }

    /**
     * If the stored id is missing or not positive, this returns null and the cache stays empty.
     */
    public static Visit currentVisit(Context context) {
        if (activeVisit != null) {
            return activeVisit;
        }
        long visitId = StateStore.getCurrentVisitId();
        if (visitId > 0) {
            activeVisit = loadVisit(context, visitId);
        }
        return activeVisit;
    }

    /**
     * Computes the duration, finishes the row, then clears StateStore's id to -1 and the cache, so
     * the next startVisit inserts a new visit.
     */
    public static void endCurrentVisit(Context context) {
        if (Visit.currentVisit(context) == null) {
            Log.w(
                "ONE-ITS",
                "Trying to finish non-existing trip"
            );
            return;
        }
        activeVisit.endTime = DateUtils.getCurrentDateTime();
        try {
            // finish overwrites this through setEndTime with its own timestamp whenever the times
            // parse.
            activeVisit.duration =
                DateUtils.secondsBetween(
                    activeVisit.startTime,
                    activeVisit.endTime
                ) / 60;
        } catch (Exception e) {
            e.printStackTrace();
        }
        activeVisit.finish(context);
        StateStore.setCurrentVisitId(-1);
        activeVisit = null;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    /**
     * Place and trip ids are stored only when positive. The row id goes to StateStore so
     * currentVisit can recover the visit later. Failures are logged and visitId keeps its old
     * value.
     */
    public synchronized void insert(Context context) {
        try {
            String createdAt = DateUtils.getCurrentDateTime();
            ContentValues cv = new ContentValues();
            if (placeId > 0) {
                cv.put("place_id", placeId);
            }
            if (tripId > 0) {
                cv.put("trip_id", tripId);
            }
            cv.put("start_time", startTime);
            cv.put("end_time", endTime);
            cv.put("created_at", createdAt);
            cv.put("updated_at", createdAt);
            visitId = LocationDatabase.getInstance(context).insert("visit", cv);
            StateStore.setCurrentVisitId(visitId);
            Intent intent = new Intent("edu.uoft.logaday.VISIT_START");
            intent.putExtra("visit_id", visitId);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("ONE-ITS", e.getMessage(), e);
        }
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        try {
            // For example, a stay from 09:00:00 to 09:45:59 gives 2759 seconds, which is stored as
            // 45 minutes. Parse errors are swallowed.
            int seconds = DateUtils.secondsBetween(startTime, endTime);
            duration = seconds / 60; // save minutes in database
            durationText = DateUtils.formatDuration(seconds);
        } catch (Exception e) {

        }
    }

    /**
     * Used by update and finish to adopt StateStore's current visit when this instance has no id.
     */
    public void copyFrom(Visit v) {
        visitId = v.visitId;
        placeId = v.placeId;
        spareId = v.spareId;
        tripId = v.tripId;
        duration = v.duration;
        durationText = v.durationText;
        startTime = v.startTime;
        endTime = v.endTime;
    }

    /**
     * Inserts the visit when it has no id and StateStore has none either. Unlike insert, it writes
     * place_id and trip_id unconditionally, so zeros are stored as they are.
     */
    public synchronized void update(Context context) {
        try {
            if (visitId <= 0) {
                if (!StateStore.hasCurrentVisit()) {
                    insert(context);
                    return;
                } else {
                    Visit v = loadVisit(context, StateStore.getCurrentVisitId());
                    copyFrom(v);
                }
            }

            String updatedAt = DateUtils.getCurrentDateTime();
            setEndTime(updatedAt);
            ContentValues cv = new ContentValues();
            cv.put("id", visitId);
            cv.put("place_id", placeId);
            cv.put("trip_id", tripId);
            cv.put("end_time", endTime);
            cv.put("updated_at", updatedAt);
            LocationDatabase.getInstance(context).update("visit", cv, "id=" + visitId);
        } catch (Exception e) {
            Log.e("ONE-ITS", e.getMessage(), e);
        }
    }

    /**
     * When both this instance and StateStore lack an id, this only logs a warning. place_id is
     * rewritten only when positive, and trip_id is left unchanged.
     */
    public void finish(Context context) {
        try {
            if (visitId <= 0) {
                if (!StateStore.hasCurrentVisit()) {
                    Log.w("ONE-ITS", "Trying to end non-existing visit");
                    return;
                } else {
                    Visit v = loadVisit(context, StateStore.getCurrentVisitId());
                    copyFrom(v);
                }
            }

            String updatedAt = DateUtils.getCurrentDateTime();
            setEndTime(updatedAt);
            ContentValues cv = new ContentValues();
            if (placeId > 0) {
                cv.put("place_id", placeId);
            }
            cv.put("duration", duration);
            cv.put("end_time", endTime);
            cv.put("updated_at", updatedAt);
            LocationDatabase.getInstance(context).update("visit", cv, "id=" + visitId);

            Intent intent = new Intent("edu.uoft.logaday.VISIT_END");
            intent.putExtra("visit_id", visitId);
            context.sendBroadcast(intent);

            // queue the visit record for upload
            if (visitId > 0) {
                // Times are converted to UTC and URL-encoded for the path. The local row id is
                // sent as local_id.
                String encoding = Config.getEncoding();

                ServiceLauncher.queueRequest(
                    context,
                    String.format(
                        Locale.US,
                        "/db/add/Visit/place_id/%s/trip_id/%s/duration/%s/start_time/%s/end_time/%s/local_id/%d/time_offset/%s",
                        placeId,
                        tripId,
                        duration,
                        URLEncoder.encode(DateUtils.convertToUtc(startTime), encoding),
                        URLEncoder.encode(DateUtils.convertToUtc(endTime), encoding),
                        visitId,
                        DateUtils.getUrlEncodedUtcOffset()
                    )
                );
            }
        } catch (Exception e) {
            Log.e("ONE-ITS", e.getMessage(), e);
        }
    }
}
