/*
 * Relation holding the foreign table and its columns given at construction; the getters return
 * those same references, the array included.
 */
package com.bt.platform.utils.management.snmp;

public abstract class AbstractRelation implements Relation {
    protected Table table;
    protected Column[] cols;
    
    public AbstractRelation(Table foreignTable, Column[] foreignCols) {
        table = foreignTable;
        cols = foreignCols;
    }

    public Table getForeignTable() {
        return table;
    }
    public Column[] getForeignTableColumns() {
        return cols;
    }
}
