/*
 * Streams tables as JSON. beginExport opens the outer object with a timestamp and UTC offset and
 * opens the "tables" array. Each writeTable adds one object with a "structure" part and a "data"
 * array of rows. endExport closes the array and the object. These calls must be made in that order
 * on the same JsonWriter. Row values are keyed by the column's table_info id, not its name. Each
 * value is written as a number or a string according to the column's affinity.
 */
package org.dordara.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonWriter;

import app.util.DateUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;

import org.dordara.Config;

@SuppressWarnings("Convert2Diamond")
public class TableExporter {

    /**
     * Keyed by the exact table name; filled only through setTables.
     */
    private HashMap<String, TableInfo> tables = new HashMap<>();

    public TableExporter(final TableInfo[] tables) {
        setTables(tables);
    }

    public JsonWriter beginExport(final Writer outputWriter) throws IOException {
        final JsonWriter writer = new JsonWriter(outputWriter);
        writer.beginObject();
        writer.name("timestamp").value(System.currentTimeMillis());
        writer.name("time_offset").value(DateUtils.getUtcOffsetString());
        writer.name("tables");

        writer.beginArray();
        return writer;
    }

    public void endExport(final JsonWriter writer) throws IOException {
        writer.endArray();
        writer.endObject();

        writer.flush();
    }

    public void writeTable(final String tableName,
                           final long lastId,
                           final SQLiteDatabase dbase,
                           final JsonWriter writer, int limit) throws IOException {
        // By default the fields come as an object mapping id to name, e.g. {"0":"id","1":"lat"}.
        this.writeTable(tableName, lastId, dbase, writer, true, limit);
    }

    public void writeTable(final String tableName,
                           final long lastId,
                           final SQLiteDatabase dbase,
                           final JsonWriter writer,
                           final boolean fieldsAsObject,
                           final int limit) throws IOException {
        // A table not held here, or with no row whose id is above lastId, writes nothing, so the
        // tables array gets no entry for it.
        if (!this.tables.containsKey(tableName)) {
            return;
        }

        if (!SchemaUtils.hasRowsAfter(dbase, tableName, lastId)) {
            return;
        }

        final TableInfo table = this.tables.get(tableName);
        writer.beginObject();
        writer.name("structure").beginObject();
        writer.name("name").value(tableName);
        writer.name("fields");

        if (fieldsAsObject) {
            writer.beginObject();
        } else {
            writer.beginArray();
        }

        // Maps each lower-cased column name to its id as text; row values below are written under
        // these ids.
        HashMap<String, String> fields = new HashMap<>();
        for (final ColumnInfo column : table.getColumns()) {
            fields.put(column.getName().toLowerCase(Locale.US), String.valueOf(column.getId()));
            if (fieldsAsObject) {
                writer.name(String.valueOf(column.getId())).value(column.getName());
            } else {
                writer.beginObject()
                        .name("id").value(column.getId())
                        .name("name").value(column.getName())
                        .name("type").value(column.getType());

                // "null" and "pk" are written only when true, so their absence means false;
                // defValue is always written, as null when the column has no default.
                if (column.isNullable()) {
                    writer.name("null").value(column.isNullable());
                }

                writer.name("defValue").value(column.getDefaultValue());
                if (column.isPrimaryKey()) {
                    writer.name("pk").value(column.isPrimaryKey());
                }

                writer.endObject();
            }
        }
        if (fieldsAsObject) {
            writer.endObject();
        } else {
            writer.endArray();
        }
        writer.endObject();

        Cursor cursor = null;
        try {
            cursor = SchemaUtils.queryRows(dbase, table.getName(), lastId, limit);
            if (cursor != null) {
                // If the query gives no rows, the "data" key is left out of the table object.
                if (cursor.moveToNext()) {
                    writer.name("data");
                    writer.beginArray();

                    final int cols = cursor.getColumnCount();
                    do {
                        writer.beginObject();
                        for (int i = 0; i < cols; i++) {
                            final String lowerName = cursor.getColumnName(i).toLowerCase(Locale.US);
                            final String fieldId = fields.get(lowerName);
                            // The lookup uses the lower-cased name against TableInfo's map, which
                            // holds names as declared. A column found there gets its affinity; one
                            // not found comes back NULL and goes to the default branch.
                            final ColumnType columnType = table.getColumnType(lowerName);
                            switch (columnType) {
                                case INTEGER:
                                    // A NULL value writes no key at all, so a missing id in a row
                                    // object means null.
                                    if (!cursor.isNull(i)) {
                                        final long value = cursor.getLong(i);
                                        writer.name(fieldId).value(value);
                                    }
                                    break;

                                case REAL:
                                    if (!cursor.isNull(i)) {
                                        final double dValue = cursor.getDouble(i);
                                        writer.name(fieldId).value(dValue);
                                    }
                                    break;

                                case DATETIME:
                                    // When conversion is off, the break below is not reached and
                                    // control falls through to default, writing the stored text
                                    // unchanged.
                                    if (Config.shouldConvertDatesToUtc()) {
                                        if (!cursor.isNull(i)) {
                                            final String sValue = cursor.getString(i);
                                            writer.name(fieldId).value(DateUtils.convertToUtc(sValue));
                                        }
                                        break;
                                    }

                                // TEXT, BLOB, NULL and unconverted DATETIME values are all read
                                // with getString.
                                default:
                                    if (!cursor.isNull(i)) {
                                        final String sValue = cursor.getString(i);
                                        writer.name(fieldId).value(sValue);
                                    }
                                    break;

                            }
                        }
                        writer.endObject();

                    } while (cursor.moveToNext());

                    writer.endArray();
                }
            }
        } catch (final Exception e) {
            // Only SQL errors are logged; anything else propagates
            if (!(e instanceof SQLException)) {
                throw e;
            }
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Close table
        writer.endObject();
        // Flushing after each table pushes its JSON on to the underlying writer before the next
        // table starts.
        writer.flush();
    }

    public void setTables(final TableInfo[] tables) {
        // A null or empty array leaves the current map as it is instead of clearing it.
        if (tables == null || tables.length <= 0) {
            return;
        }
        this.tables.clear();
        for (int i = 0; i < tables.length; i++) {
            // If two tables share a name, the later one replaces the earlier.
            this.tables.put(tables[i].getName(), tables[i]);
        }
    }

    public boolean hasTable(final String table) {
        return (this.tables != null && this.tables.containsKey(table));
    }
}
