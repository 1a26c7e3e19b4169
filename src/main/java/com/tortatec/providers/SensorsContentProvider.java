/*
 * Content provider for the accelerometer and gyroscope tables. The static matcher maps the accel
 * and gyro paths to codes 0 and 1, which double as indexes into TABLE_NAMES, so getTableName and
 * query both reject any other URI. query ignores the caller's arguments and filters only by an
 * optional synced query parameter. syncRecords, called by the sync adapter, flips pending rows to
 * synced in both tables and notifies their URIs.
 */
package com.tortatec.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.tortatec.db.SensorsDatabaseHelper;

public final class SensorsContentProvider extends BaseContentProvider {

    private static final String LOG_TAG = SensorsContentProvider.class.getSimpleName();
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Order matters: position 0 must stay accelerometer and position 1 gyroscope to match the
     * matcher codes below.
     */
    private static final String[] TABLE_NAMES = {"accelerometer", "gyroscope"};


    static {
        // The authority and paths come from SensorsUris, so the URIs built there match these
        // patterns.
        uriMatcher.addURI(SensorsUris.BASE_URI.getAuthority(), "accel", 0);
        uriMatcher.addURI(SensorsUris.BASE_URI.getAuthority(), "gyro", 1);
    }

    @Override
    protected SQLiteOpenHelper createDbHelper() {
        Context context = getContext();
        return new SensorsDatabaseHelper(context, TABLE_NAMES);
    }

    public void syncRecords() {
        Log.e(LOG_TAG, "SYNC!!");

        final SQLiteDatabase db = getDatabase();
        final ContentResolver resolver = getContext().getContentResolver();

        ContentValues updateValues = new ContentValues();
        updateValues.put("synced", 1);

        // Rows with synced 0 become 1 and rows already at 1 are untouched, so a second run in a
        // row changes nothing.
        db.update(getTableName(SensorsUris.ACCEL_URI), updateValues,
                "synced == ?", new String[]{String.valueOf(0)});
        // update does not notify on its own, so each table's URI is notified after its own update
        // so that loaders re-query.
        resolver.notifyChange(SensorsUris.ACCEL_URI, null);

        db.update(getTableName(SensorsUris.GYRO_URI), updateValues,
                "synced == ?", new String[]{String.valueOf(0)});
        resolver.notifyChange(SensorsUris.GYRO_URI, null);

    }

    @Override
    protected String getTableName(Uri uri) {

        String tableName;

        // The matcher looks only at authority and path, so a query string such as ?synced=0 does
        // not affect the match.
        switch (uriMatcher.match(uri)) {
            case 0:
                tableName = TABLE_NAMES[0];
                break;
            case 1:
                tableName = TABLE_NAMES[1];
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        return tableName;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        Log.d(LOG_TAG, String.format("query for uri: %s", uri));

        switch (uriMatcher.match(uri)) {
            case 0:
            case 1:
                // For example, accel?synced=0 yields the selection synced = ? with argument 0,
                // returning only pending rows; with no parameter every row is returned.
                String synced = uri.getQueryParameter("synced");
                if (synced != null) {
                    selection = "synced = ?";
                    selectionArgs = new String[]{synced};
                } else {
                    selection = null;
                    selectionArgs = null;
                }

                // The caller's projection and sort order are dropped, so every column comes back
                // in the database's default order.
                projection = null;
                sortOrder = null;
                break;

            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
