package org.dordara.trip;

import android.database.sqlite.SQLiteDatabase;

/**
 * Event posted when a database was created, with whether its create script ran completely.
 */
public class DatabaseHandle {

    private final SQLiteDatabase database;
    /**
     * This is true only when the create script ran to the end.
     */
    private final boolean created;

    public DatabaseHandle(SQLiteDatabase database, boolean created) {
        this.database = database;
        this.created = created;
    }
}
