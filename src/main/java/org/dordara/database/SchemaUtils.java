package org.dordara.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dordara.cache.LocationDatabase;

@SuppressWarnings({"Convert2Diamond", "WeakerAccess"})
public class SchemaUtils {

    // Shared by all callers, and filled only by readTables. An empty array counts as not cached
    // and is read again.
    private static TableInfo[] cachedTables;
    private static String[] cachedTableNames;

    // Deletes every row whose id is at most lastId and returns the number deleted; the id is
    // passed as a bound argument.
    public static int deleteRows(final Context context, final String tableName, final int lastId) {
        return LocationDatabase.getInstance(context)
                .getDatabase()
                .delete(tableName, "id <= ?", new String[] {String.valueOf(lastId)});
    }

    public static Cursor queryRows(final SQLiteDatabase dbase, final String tableName, final long lastId, final int limit) {
        return queryRows(dbase, tableName, "id", lastId, limit);
    }

    public static Cursor queryRows(final SQLiteDatabase dbase,
                                   final String tableName,
                                   final String fieldName,
                                   final long lastId,
                                   final int limit){
        // A limit of zero or less means no limit. There is no order clause, so SQLite chooses the
        // order of the rows.
        if (limit > 0) {
            return dbase.rawQuery(String.format(Locale.US, "select * from %s where %s > %s limit %d", tableName, fieldName, lastId, limit), null);
        } else {
            return dbase.rawQuery(String.format(Locale.US, "select * from %s where %s > %s", tableName, fieldName, lastId), null);
        }
    }

    // Left out by default: SQLite's autoincrement bookkeeping table and Android's locale table.
    private static List<String> systemTableNames() {
        final List<String> excluded = new ArrayList<String>();
        excluded.add("sqlite_sequence");
        excluded.add("android_metadata");

        return excluded;
    }

    public static TableExporter createExporter(final Context context) {
        return createExporter(context, systemTableNames());
    }

    // The tables may come from the cache, but their columns are read again here, so each exporter
    // holds the current column lists.
    public static TableExporter createExporter(final Context context, final List<String> excludedTables) {
        final SQLiteDatabase dbase = LocationDatabase.getInstance(context).getDatabase();
        final TableInfo[] tables = readTables(dbase, excludedTables);
        for (final TableInfo table : tables) {
            table.setColumns(readColumns(dbase, table.getName()));
        }

        return new TableExporter(tables);
    }

    /**
     * Derives the column affinity from the declared type name.
     */
    public static ColumnType affinityOf(final String declaredType) {
        // The checks run in this order and the first substring that matches wins. "BIGINT" gives
        // INTEGER; "FLOATING POINT" also gives INTEGER because it contains INT; "DATETIME" gives
        // DATETIME; "BOOLEAN" matches nothing and gives NULL.
        final String typeName = declaredType.toUpperCase(Locale.US);
        if (typeName.indexOf("INT") >= 0) {
            return ColumnType.INTEGER;
        } else if (typeName.indexOf("TEXT") >= 0 || typeName.indexOf("CHAR") >= 0 || typeName.indexOf("CLOB") >= 0 ||
                typeName.indexOf("STRING") >= 0) {
            return ColumnType.TEXT;
        } else if (typeName.indexOf("BLOB") >= 0) {
            return ColumnType.BLOB;
        } else if (typeName.indexOf("REAL") >= 0 || typeName.indexOf("FLOA") >= 0 || typeName.indexOf("DOUB") >= 0 ||
                typeName.indexOf("NUMER") >= 0) {
            return ColumnType.REAL;
        } else if (typeName.indexOf("DATE") >= 0 || typeName.indexOf("TIME") >= 0) {
            return ColumnType.DATETIME;
        } else {
            return ColumnType.NULL;
        }
    }

    // Reads the table's current autoincrement value; a missing row or NULL counts as 0.
    // setupSequence is called only when lastId is higher: with seq 50 and lastId 80 it is called
    // and its result is returned, and with lastId 40 the result is false without a call.
    public static boolean setupSequenceIfBehind(final Context context, final SQLiteDatabase dbase, final String tableName, final String fieldName, final long lastId) {
        Cursor cursor = null;
        try {
            final String query = "SELECT seq from sqlite_sequence where name = ? ";
            cursor = dbase.rawQuery(query, new String[] {tableName});

            long maxId = 0;
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                maxId = cursor.getLong(0);
            }

            return (lastId > maxId && LocationDatabase.getInstance(context).setupSequence(tableName, lastId));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean hasRowsAfter(final SQLiteDatabase dbase, final String tableName, final long lastId) {
        return hasRowsAfterColumn(dbase, tableName, "id", lastId);
    }

    // The conditions are added as-is after the table name, so they must start with their own
    // clause, e.g. " where id > 5". Null counts every row. The result is true only for a count
    // above zero.
    public static boolean hasRows(final SQLiteDatabase dbase, final String tableName, final String conditions) {
        Cursor cursor = null;
        try {
            if (conditions == null) {
                cursor = dbase.rawQuery(String.format(Locale.US, "select count(*) from %s", tableName), null);
            } else {
                cursor = dbase.rawQuery(String.format("select count(*) from %s %s", tableName, conditions), null);
            }
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return (cursor.getLong(0)) > 0;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean hasRowsAfterColumn(final SQLiteDatabase dbase, final String tableName, final String columnName, final long lastId) {
        // For column id and lastId 42 this builds " where id > 42".
        return hasRows(dbase, tableName, String.format(Locale.US, " where %s > %s", columnName, lastId));
    }

    public static String[] getTableNames(final SQLiteDatabase dbase) {
        return getTableNames(dbase, systemTableNames());
    }

    // The exclusion list only matters on the first read; after that the cached names come back
    // whatever list is passed.
    public static String[] getTableNames(final SQLiteDatabase dbase, final List<String> excludedTables) {
        if (cachedTableNames == null || cachedTableNames.length == 0) {
            readTables(dbase, excludedTables);
        }
        return cachedTableNames;
    }

    private static ColumnInfo[] readColumns(final SQLiteDatabase dbase, final String tableName) {
        if (dbase == null) {
            return new ColumnInfo[0];
        }

        final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        // Each call returns one row per column of the table; an unknown table gives no rows and so
        // an empty array.
        final Cursor cursor = dbase.rawQuery(String.format(Locale.US, "PRAGMA table_info('%s')", tableName), null);
        if (cursor.moveToFirst()) {
            final int idCol = cursor.getColumnIndex("cid");
            final int nameCol = cursor.getColumnIndex("name");
            final int typeCol = cursor.getColumnIndex("type");

            final int nullCol = cursor.getColumnIndex("notnull");
            final int defaultValueCol = cursor.getColumnIndex("dflt_value");
            final int primaryKeyCol = cursor.getColumnIndex("pk");
            do {
                final int id = cursor.getInt(idCol);
                final String name = cursor.getString(nameCol);
                final String type = cursor.getString(typeCol);

                // table_info reports notnull as 1 for NOT NULL columns, so the value is inverted.
                // pk is non-zero for every column that is part of the primary key.
                final boolean nullable = cursor.getInt(nullCol) == 0;
                final String defaultValue = cursor.getString(defaultValueCol);
                final boolean primaryKey = cursor.getInt(primaryKeyCol) != 0;

                columns.add(new ColumnInfo(id, name, type, nullable, defaultValue, primaryKey));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return columns.toArray(new ColumnInfo[columns.size()]);
    }

    // Any failure while opening or reading is logged and turned into null instead of being thrown.
    public static String[] getTableNamesSafe(Context context) {
        try {
            return getTableNames(LocationDatabase.getInstance(context).getDatabase());
        } catch (Exception e) {
            Log.e("ONE-ITS", e.getMessage(), e);
        }
        return null;
    }

    private static TableInfo[] readTables(final SQLiteDatabase dbase, final List<String> excludedTables) {
        // The cache is checked before the database, so a filled cache is returned even for a null
        // database.
        if (cachedTables != null && cachedTables.length > 0) {
            return cachedTables;
        }
        if (dbase == null) {
            return new TableInfo[0];
        }

        final ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
        final ArrayList<String> tableNames = new ArrayList<String>();

        // Only rows of type 'table' are read; views, indexes and triggers are left out.
        final Cursor cursor = dbase.rawQuery("select * from sqlite_master where type = 'table'", null);
        if (cursor.moveToFirst()) {
            final int nameCol = cursor.getColumnIndex("name");

            final int rootPageCol = cursor.getColumnIndex("rootpage");
            final int sqlCol = cursor.getColumnIndex("sql");
            do {
                final String name = cursor.getString(nameCol);
                // In a do-while, continue goes to the moveToNext check, so an excluded table still
                // moves the cursor forward.
                if ((excludedTables != null && excludedTables.contains(name))) {
                    continue;
                }

                final int rootPage = cursor.getInt(rootPageCol);
                final String sql = cursor.getString(sqlCol);
                tables.add(new TableInfo(name, rootPage, sql));

                tableNames.add(name);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Both caches are filled from the same loop, so table infos and names stay in the same
        // order.
        cachedTables = tables.toArray(new TableInfo[tables.size()]);
        cachedTableNames = tableNames.toArray(new String[tableNames.size()]);

        return cachedTables;
    }
}
