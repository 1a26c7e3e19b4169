package org.dordara.database;

public class ColumnInfo {

    /**
     * The cid from table_info: the column's position in the table, starting at 0.
     */
    private int id;

    private String name;
    private String type;
    private ColumnType affinity;

    private boolean nullable;
    private String defaultValue;
    private boolean primaryKey;

    public ColumnInfo(final int id, final String name, final String type, boolean nullable, String defaultValue, boolean primaryKey) {
        this.id = id;

        this.name = name;
        this.type = type;
        // affinityOf upper-cases the type, so the declared type must not be null.
        this.affinity = SchemaUtils.affinityOf(type);

        this.nullable = nullable;
        this.defaultValue = defaultValue;
        this.primaryKey = primaryKey;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ColumnType getAffinity() {
        return affinity;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }
}
