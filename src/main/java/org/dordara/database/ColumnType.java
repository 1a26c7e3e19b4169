/*
 * The affinities that SchemaUtils.affinityOf can give a column; the exporter picks how to write
 * each value by this. NULL marks an unknown type or column.
 */
package org.dordara.database;

public enum ColumnType {
    INTEGER, REAL, TEXT, BLOB, DATETIME, NULL
}
