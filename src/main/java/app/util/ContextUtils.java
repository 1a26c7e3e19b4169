/*
 * Static helpers that turn a flat JSON object into a Bundle of strings and route broadcasts
 * through the process-local LocalBroadcastManager. They also keep partial wake locks in a static
 * map keyed by tag, so a lock acquired in one call can be released by tag in another.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextUtils {
    private static HashMap<String, PowerManager.WakeLock> wakeLocks = new HashMap<String, PowerManager.WakeLock>();

    public static Bundle parseJsonToBundle(String json) throws JSONException {
        Bundle bundle = new Bundle();
        JSONObject jobj = new JSONObject(json);
        // names() returns null for an empty object, which gives an empty Bundle.
        JSONArray names = jobj.names();

        for (int i = 0, length = names != null ? names.length() : 0; i < length; i++) {
            try {
                String name = names.getString(i);
                // getString coerces non-string values to text, so {"a":1,"b":true} yields a→"1"
                // and b→"true".
                String value = jobj.getString(name);
                bundle.putString(name, value);
            }
            catch (JSONException e) {
                throw e;
            }
        }

        return bundle;
    }


    public static LocalBroadcastManager getLocalBroadcastManager(Context context) {
        // Broadcasts sent this way reach only receivers registered through LocalBroadcastManager
        // in this app's process.
        return LocalBroadcastManager.getInstance(context);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        getLocalBroadcastManager(context).unregisterReceiver(broadcastReceiver);
    }

    public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, String action) {
        // The filter matches exactly one action string.
        getLocalBroadcastManager(context).registerReceiver(broadcastReceiver, new IntentFilter(action));
    }

    public static void sendBroadcast(Context context, Intent intent) {
        getLocalBroadcastManager(context).sendBroadcast(intent);
    }

    public static void sendBroadcastAction(Context context, String action) {
        LocalBroadcastManager manager = getLocalBroadcastManager(context);
        Intent intent = new Intent(action);
        manager.sendBroadcast(intent);
    }

    public static PowerManager.WakeLock acquireWakeLock(Context context, String tag) {
        PowerManager.WakeLock wakeLock = wakeLocks.get(tag);

        // A second call with a tag already in the map returns the stored lock without acquiring it
        // again, so a single releaseWakeLock with that tag undoes it.
        if (wakeLock == null) {
            // PARTIAL_WAKE_LOCK keeps the CPU running while letting the screen turn off.
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);

            wakeLock.setReferenceCounted(true);
            wakeLock.acquire();
            wakeLocks.put(tag, wakeLock);
        }

        return wakeLock;
    }

    public static void releaseWakeLock(Context context, String tag) {
        PowerManager.WakeLock wakeLock = wakeLocks.get(tag);

        // The isHeld check skips release on a lock that is not held, which would otherwise throw
        // for a reference-counted lock. The entry is removed either way, so the next acquire with
        // this tag creates a new lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        wakeLocks.remove(tag);
    }
}
