/*
 * Generic SQLite-backed content provider: a subclass supplies the open helper and maps each URI to
 * a table name, and every operation resolves the table and then forwards to SQLiteDatabase. The
 * helper is created in onCreate, so no method works before the framework has created the provider.
 * Only query ties its result to change notifications; insert, bulk insert, update and delete leave
 * notifying to their callers.
 */
package com.tortatec.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Set in onCreate and used by every operation; the database itself opens lazily on the first
     * get call.
     */
    private SQLiteOpenHelper dbHelper;

    protected abstract SQLiteOpenHelper createDbHelper();

    protected abstract String getTableName(Uri uri);

    /**
     * Lets subclasses run writes of their own against the same database the provider uses.
     */
    protected SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Resolved before the transaction starts, so an unknown URI throws without opening one.
        final String table = getTableName(uri);

        int insertCount;

        db.beginTransaction();

        try {
            // All rows share one transaction and are committed together; if anything throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row.
            for (ContentValues value : values) {
                db.insert(table, null, value);
            }
            db.setTransactionSuccessful();
            // Counts the rows attempted, since insert reports a failed row by returning -1 rather
            // than throwing. An empty array commits an empty transaction and returns 0.
            insertCount = values.length;
        } finally {
            db.endTransaction();
        }

        return insertCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final String table = getTableName(uri);

        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final String table = getTableName(uri);
        long id = db.insert(table, null, values);

        // On success the row id is appended, for example .../accel/42; a failed insert yields
        // Uri.EMPTY instead of null.
        return id != -1 ? ContentUris.withAppendedId(uri, id) : Uri.EMPTY;
    }

    @Override
    public boolean onCreate() {
        dbHelper = createDbHelper();
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String table = getTableName(uri);

        Cursor cursor = db.query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Registers the cursor on the requested URI, so a later notifyChange for that URI marks
        // the cursor's loader for a reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(getTableName(uri), values, selection, selectionArgs);
    }
}
