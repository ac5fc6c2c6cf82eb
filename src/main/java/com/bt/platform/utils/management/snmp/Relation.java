/*
 * Links a row to another table: the target table, the columns to read there, and the index values
 * derived from the row.
 */
package com.bt.platform.utils.management.snmp;

public interface Relation {

    public Table getForeignTable();

    public Column[] getForeignTableColumns();

    public Object[] getForeignTableIndexValues(Row row);

}
