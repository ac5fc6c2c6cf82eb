/*
 * Holds the cells of one table row, split into index values and ordinary values, each keyed by
 * column name in insertion order. Cells arrive through the package-private addCell and addIndices
 * while the row is being built. addCell with an OID first finds the column whose OID is a prefix
 * of the instance OID. SubelementCallback attaches related rows by table name, and the public
 * getters read everything back.
 */
package com.bt.platform.utils.management.snmp;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.snmp4j.smi.OID;

public class RowImpl implements Row {

    private Column[] indexColumns;
    private Column[] columns;
    private Map<String, Object> values;
    private Map<String, Object> indexValues;
    private Map<String, Row> relatedRows;
    private Table table;

    RowImpl(Table table, Column[] indexCols, Column[] cols) {
        this.table = table;
        this.indexColumns = indexCols;
        this.columns = cols;
        indexValues = new LinkedHashMap<String, Object>(indexColumns.length);
        values = new LinkedHashMap<String, Object>(columns.length);
    }


    /**
     * The OID must fall under one of this row's columns; otherwise getColumn gives null.
     */
    void addCell(OID absoluteOID, Object value) {
        Column col = getColumn(absoluteOID);
        addCell(col, value);
    }

    void addCell(Column col, Object value) {
        if (col.isIndex()) {
            indexValues.put(col.getName(), value);
        } else {
            values.put(col.getName(), value);
        }
    }

    /**
     * indices must hold at least one value per index column, in the same order: indices[i] becomes
     * the value of indexColumns[i].
     */
    void addIndices(Object[] indices) {
        for (int i = 0; i < indexColumns.length; i++) {
            Column col = indexColumns[i];
            indexValues.put(col.getName(), indices[i]);
        }
    }

    public Column[] getColumns() {
        return columns;
    }


    public Table getTable() {
        return table;
    }

    public Column[] getIndexColumns() {
        return indexColumns;
    }


    /**
     * The name is resolved through the table, so it must be a column the table knows. A known
     * column with no cell yet gives null.
     */
    public Object getValue(String columnName) {
        return getValue(table.getColumn(columnName));
    }

    public Object getValue(Column col) {

        if (col.isIndex()) {
            return indexValues.get(col.getName());
        } else {
            return values.get(col.getName());
        }
    }

    void addRelatedRow(String relatedTableName, Row row) {
        if (relatedRows == null) {
            relatedRows = new LinkedHashMap<String, Row>();
        }
        relatedRows.put(relatedTableName, row);
    }


    public Row getRelatedRow(String relatedTableName) {
        return relatedRows != null ? relatedRows.get(relatedTableName) : null;
    }


    public Map<String, Row> getRelatedRows() {
        // Returns null, not an empty map, when no related row was ever added, so callers must
        // check.
        if (relatedRows == null) return null;
        return Collections.<String, Row>unmodifiableMap(relatedRows);
    }


    /**
     * The index column or column whose OID the instance OID starts with, or null.
     */
    private Column getColumn(OID absoluteOID) {
        // Walks the index columns first and then the others as one combined range, and the first
        // prefix match wins. For example, with 2 index columns and 3 columns, i = 3 reads
        // columns[1].
        for (int i = 0; i < indexColumns.length + columns.length; i++) {
            Column col = i < indexColumns.length ? indexColumns[i] : columns[i - indexColumns.length];
            if (absoluteOID.startsWith(col.getOID())) {
                return col;
            }
        }
        return null;
    }
}
