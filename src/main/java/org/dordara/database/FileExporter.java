/*
 * Writes rows from chosen tables into one JSON file named after the current time in milliseconds.
 * The map gives, for each table, the last id already handled; only rows with a greater id are
 * written. The exporter is built from the live schema. For each known table the sequence is raised
 * to that id if it lags, then the rows are streamed. A null result means nothing to export or a
 * failure.
 */
package org.dordara.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonWriter;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.dordara.Config;
import org.dordara.cache.LocationDatabase;

public class FileExporter {

    public static File exportTables(
            final Context context,
            final File dir,
            final HashMap<String, Integer> tables) {

        // A null or empty map returns before the directory or database is touched.
        if (tables == null || tables.size() <= 0) {
            return null;
        }

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        FileWriter fileWriter = null;
        try {
            final TableExporter exporter = SchemaUtils.createExporter(context);
            final SQLiteDatabase dbase = LocationDatabase.getInstance(context).getDatabase();

            final File uploadFile = new File(dir, System.currentTimeMillis() + ".json");
            fileWriter = new FileWriter(uploadFile);

            final JsonWriter writer = exporter.beginExport(fileWriter);
            // HashMap order is not defined, so the order of tables in the file can vary between
            // runs.
            for (final String table : tables.keySet()) {

                // Tables missing from the schema, or excluded system tables, are skipped.
                if (!exporter.hasTable(table)) {
                    continue;
                }

                // If sqlite_sequence holds a lower value for this table than the given id,
                // LocationDatabase.setupSequence is asked to raise it.
                SchemaUtils.setupSequenceIfBehind(context, dbase, table, "id", tables.get(table));
                exporter.writeTable(table, tables.get(table), dbase, writer, Config.getSyncLimit());
            }
            exporter.endExport(writer);
            return uploadFile;

        } catch (final Exception ex) {
            // Any failure is logged and null is returned; a file already created stays in the
            // directory.
            Log.e("ONE-ITS", ex.getMessage(), ex);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

}
