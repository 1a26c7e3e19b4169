package com.tortatec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sensors.db with one table of three-axis readings per given name; synced is 0 until a sync
 * marks the row 1.
 */
public final class SensorsDatabaseHelper extends SQLiteOpenHelper {

    private final String[] tableNames;

    public SensorsDatabaseHelper(Context context, String[] tableNames) {
        // Version 1. Raising it runs onUpgrade, which drops every listed table along with any rows
        // not yet synced.
        super(context, "sensors.db", null, 1);
        this.tableNames = tableNames;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : tableNames) {
            // Every table gets the same columns, and synced defaults to 0 so a newly inserted row
            // counts as unsent.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER,"
                    + " synced INTEGER NOT NULL DEFAULT 0, data0 REAL, data1 REAL, data2 REAL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : tableNames) {
            // Nothing is migrated: tables are dropped and rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
