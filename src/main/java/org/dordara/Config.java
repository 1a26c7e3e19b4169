/*
 * Exposes app settings as static accessors over one PrefsStore backed by the "config" preferences
 * file, each getter returning its built-in default until a value is written. init must run first,
 * as App.onCreate does, because every accessor dereferences the store and Crypto needs the saved
 * context. The password passes through Crypto on both write and read, and a failed decryption
 * resets the login state through clearLogin. Setting an email also derives the username, which in
 * turn decides isFirstRun.
 */
package org.dordara;

import android.content.Context;

import app.util.StringUtils;

import org.dordara.crypto.Crypto;

/**
 * Settings stored in the "config" preferences file.
 */
public class Config {
    /**
     * Saved by init and passed to every Crypto call; null before init.
     */
    protected static Context appContext;
    /**
     * Null until init, so any accessor called earlier throws a NullPointerException.
     */
    private static PrefsStore store;

    /**
     * Resets only the password and logged flag; email and username stay stored.
     */
    public static void clearLogin() {
        store.putString("password", "");
        store.putBoolean("logged", false);
    }

    public static String getPassword() {
        String pass = store.getString("password", "");

        // An empty stored value skips decryption and comes back as the empty string.
        if (pass != null && pass.length() > 0) {
            try {
                pass = Crypto.decrypt(appContext, pass);
            } catch (Throwable e) {
                // A decryption failure also marks the user as logged out.
                clearLogin();
            }
        }

        return pass;
    }

    public static String getEmail() {
        return store.getString("email", "");
    }

    public static boolean isLogged() {
        return store.getBoolean("logged", false);
    }

    public static int getLastVersion() {
        return store.getInt("last_version", 0);
    }

    public static String getClientId() {
        return store.getString("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com");
    }

    public static boolean hasEmail() {
        // Delegates the emptiness test to StringUtils.isBlank on the stored email, whose default
        // is empty.
        return !StringUtils.isBlank(getEmail());
    }

    public static int getDailySurveyHour() {
        return store.getInt("daily_survey_hour", 8);
    }

    public static String getMorningSurveyFile() {
        return store.getString("morning_survey", "morningafter.xml");
    }

    public static String getSocioeconomicSurveyFile() {
        return store.getString("socioeconomic_survey", "socioeconomic.xml");
    }

    public static String getActivitySurveyFile() {
        return store.getString("activity_survey", "activity.xml");
    }

    public static int getPlaceRadius() {
        return store.getInt("place_radius", 250);
    }

    public static long getFastestInterval() {
        // Stored as an int and widened to long on return; default 5000.
        return store.getInt("fastest_interval", 5000);
    }

    public static boolean isAlwaysShowTripSurvey() {
        return store.getBoolean("always_show_trip_survey", false);
    }

    public static boolean shouldUploadSurvey() {
        return store.getBoolean("should_upload_survey", true);
    }

    public static boolean shouldSaveSurvey() {
        return store.getBoolean("should_save_survey", false);
    }

    /**
     * @return minimum exception time
     */
    public static int getMinExceptionTime() {
        // Default 6 * 60 * 60 = 21600, six hours if read as seconds.
        return store.getInt("min_exception_time", 6 * 60 * 60);
    }

    public static long getFirstSurveyDelay() {
        // The 1000L factor makes the product a long, so the default 30 becomes 30000 and large
        // stored values cannot overflow int.
        return store.getInt("first_survey_delay", 30) * 1000L;
    }

    public static boolean shouldCheckSurveyChanges() {
        return store.getBoolean("check_survey_changes", true);
    }

    public static float getMinAccuracy() {
        return store.getFloat("min_accuracy", 10000.0F);
    }

    public static long getMaxRecentLocationAge() {
        // Default 1000 * 60 * 15 = 900000 ms, fifteen minutes; StateStore.hasFreshLocation
        // compares a fix's age against it.
        return store.getLong("max_recent_location", 1000 * 60 * 15L);
    }

    public static boolean shouldUpdateLocation() {
        return store.getBoolean("should_update_location", true);
    }

    public static float getGeofenceRadius() {
        return store.getFloat("geofence_radius", 250.0F);
    }

    public static long getGeofenceExpiry() {
        // 1000 * 60 * 60 * 12 = 43200000 is computed in int, which it fits, then widened to long.
        return store.getLong("geofence_expiry", 1000 * 60 * 60 * 12);
    }

    public static int getGeofenceDwellDelay() {
        // Default 300000, five minutes in milliseconds.
        return store.getInt("geofence_dwell_delay", 1000 * 60 * 5);
    }

    public static int getGeofenceNotificationDelay() {
        return store.getInt("geofence_notification_delay", 1000 * 60 * 5);
    }

    /**
     * Returns the preferences store behind these settings.
     *
     * @return preferences store
     */
    public static PrefsStore getStore() {
        // Exposes the underlying store for keys without a dedicated accessor.
        return store;
    }

    /**
     * Calling again replaces both the context and the store.
     */
    public static void init(Context ctx) {
        appContext = ctx;
        store = new PrefsStore(ctx, "config");
    }

    public static void setUsername(String username) {
        store.putString("username", username);
    }

    public static void setLogged(boolean isLogged) {
        store.putBoolean("logged", isLogged);
    }

    public static void setLastVersion(int version) {
        // Read back by getLastVersion, which returns 0 before the first call.
        store.putInt("last_version", version);
    }

    public static int getTripMinDuration() {
        return store.getInt("trip_min_duration", 5);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * If Crypto.encrypt throws, nothing is written and the previously stored password stays.
     */
    public static void setPassword(String password) {
        try {
            String passwordEncrypted = Crypto.encrypt(appContext, password);
            store.putString("password", passwordEncrypted);
        } catch (Throwable e) {
        }
    }

    public static String getHost() {
        return store.getString("host", "server.example");
    }

    public static void setEmail(String email) {
        store.putString("email", email);
        if (email != null && email.indexOf('@') > 0) {
            String username = email.split("@")[0];
            store.putString("username", username);
        }
    }

    public static String getPublicKeyPath() {
        return store.getString("public_key.path", "logaday-der.pub");
    }

    public static void setProjectCode(String code) {
        store.putString("project_code", code);
    }

    public static String getPublicKeyFile() {
        return store.getString("public_key.file", "public.key");
    }

    public static float getLocationMinDistance() {
        return store.getFloat("location_min_distance", 50.0f);
    }

    public static long getLocationMinTime() {
        return store.getLong("location_min_time", 20 * 1000L);
    }

    public static long getMonitorInterval() {
        return store.getLong("monitor_interval", 5 * 60 * 1000L);
    }

    public static long getObdInterval() {
        return store.getLong("obd_interval", 2 * 60 * 1000L);
    }

    public static long getSynchInterval() {
        // Default 3 * 60 * 60 * 1000L = 10800000, three hours in milliseconds.
        return store.getLong("synch_interval", 3 * 60 * 60 * 1000L);
    }

    public static int getSensorTimeout() {
        return store.getInt("sensor_timeout", 3 * 1000);
    }

    public static float getMovingThreshold() {
        return store.getFloat("moving_threshold", 1.0f);
    }

    public static float getFlatThreshold() {
        return store.getFloat("flat_threshold", 8.0f);
    }

    public static boolean isUploadEnabled() {
        return store.getBoolean("upload_enabled", false);
    }

    public static String getUsername() {
        return store.getString("username", "");
    }

    /**
     * Reads a comma-separated list with no trimming, so "obd, event_log" gives " event_log" with a
     * leading space.
     */
    public static String[] getTablesToClean() {
        String tables = store.getString("tables_to_clean", "");
        // An empty setting falls back to defaultTables, which as a static final field is set
        // during class initialization despite being declared last.
        return (tables.length() > 0) ? tables.split(",") : defaultTables;
    }

    public static String getEncoding() {
        // Fixed value, never read from the store.
        return "UTF-8";
    }

    public static int getSyncLimit() {
        return store.getInt("sync_limit", 10000);
    }

    public static boolean shouldConvertDatesToUtc() {
        return store.getBoolean("date_to_utc", true);
    }

    public static boolean hasObd() {
        return store.getBoolean("has_obd", false);
    }

    public static boolean hasBeenConnectedToObd() {
        return store.getBoolean("has_been_connected_to_obd", false);
    }

    public static String getVin() {
        return store.getString("vin", "");
    }

    public static boolean shouldConnectAutomatically() {
        return store.getBoolean("connect_automatically", false);
    }

    /**
     * Determine whether the app is marked first run.
     *
     * @return true for first run
     */
    public static boolean isFirstRun() {
        // If username is already set, not first run anymore.
        if (getUsername().length() > 0) {
            // Writing false here means a later cleared username still leaves isFirstRun false.
            store.putBoolean("first_run", false);
            return false;
        } else {
            // Defaults to true while no username has been set and first_run was never written.
            return store.getBoolean("first_run", true);
        }
    }

    public static boolean isFirstSurvey() {
        return store.getBoolean("first_survey", true);
    }

    public static void clearFirstSurvey() {
        store.putBoolean("first_survey", false);
    }

    /**
     * Default tables to be cleaned.
     */
    private static final String[] defaultTables = new String[]{"obd", "event_log"};
}
