/*
 * One table row: cells are read by column or name, index columns are kept apart, and related rows
 * are reached by table name.
 */
package com.bt.platform.utils.management.snmp;

import java.util.Map;

public interface Row {
    public Column[] getColumns();

    public Column[] getIndexColumns();

    public Table getTable();

    public Object getValue(String columnName);

    public Object getValue(Column col);

    public Row getRelatedRow(String relatedTableName);

    public Map<String, Row> getRelatedRows();
}
