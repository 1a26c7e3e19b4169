/*
 * Holds one table's name, root page and CREATE statement as read from sqlite_master. Its columns
 * are added later through setColumns. A name-keyed map of those columns lets TableExporter find
 * each column's affinity.
 */
package org.dordara.database;

import java.util.HashMap;

/**
 * Table metadata from sqlite_master.
 */
public class TableInfo {

    private String name;
    private int rootPage;

    private HashMap<String, ColumnInfo> columnMap;
    private ColumnInfo[] columns;

    private String sql;

    public TableInfo(final String name, final int rootPage, final String sql) {
        this(name, rootPage, sql, null);
    }

    public TableInfo(final String name, final int rootPage, final String sql, final ColumnInfo[] columns) {
        this.name = name;
        this.rootPage = rootPage;

        this.sql = sql;
        this.setColumns(columns);
    }

    public String getName() {
        return this.name;
    }

    public ColumnType getColumnType(final String columnName) {
        // An unknown name, or a table with no columns set yet, gives NULL.
        if (this.columnMap != null && this.columnMap.containsKey(columnName)) {
            return this.columnMap.get(columnName).getAffinity();
        } else {
            return ColumnType.NULL;
        }
    }

    public void setColumns(final ColumnInfo[] columns) {
        this.columns = columns;

        // A null or empty array still replaces the array, but any earlier name map is kept as it
        // was.
        if (columns == null || columns.length <= 0) {
            return;
        }

        this.columnMap = new HashMap<>(columns.length);
        for (final ColumnInfo column : columns) {
            // Keys are the names as declared and are case-sensitive; a repeated name keeps the
            // last column.
            this.columnMap.put(column.getName(), column);
        }
    }

    public ColumnInfo[] getColumns() {
        return this.columns;
    }
}
