package org.dordara.journal;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import app.util.DateUtils;
import org.dordara.cache.LocationDatabase;

/**
 * Writes events to the log and to the event_log table; never throws, since it is called from
 * catch blocks.
 */
public class EventLogger {

    public static void writeLog(Context context, String source, String event, String info) {
        try {
            // Logcat comes first, so the event still shows if the database insert fails.
            Log.d(source, event + ": " + info);
            ContentValues cv = new ContentValues();
            cv.put("source", source);
            cv.put("event", event);
            cv.put("info", info);
            cv.put("created", DateUtils.getCurrentDateTime());
            LocationDatabase.getInstance(context).insert("event_log", cv);
        } catch (Throwable t) {
            Log.e("EventLogger", "Cannot log " + source + " " + event, t);
        }
    }

    public static void logDebug(Context context, String tag, String msg) {
        // The message is stored as the event, and the level goes in the info column.
        writeLog(context, tag, msg, "debug");
    }

    public static void logInfo(Context context, String tag, String msg) {
        writeLog(context, tag, msg, "info");
    }

    public static void logError(Context context, String tag, String msg) {
        writeLog(context, tag, msg, "error");
    }
}
