/*
 * Column defined by its table's OID and a column number; the column OID is derived from them on
 * each call and is also what toString prints.
 */
package com.bt.platform.utils.management.snmp;

import org.snmp4j.smi.OID;

public class ColumnImpl implements Column {
    private String name;
    private String tableName;
    private Type type;
    /**
     * Last sub-identifier of the column OID; because it is public and non-final, a change to it
     * alters later getOID results.
     */
    public int columnId;
    private boolean isIndex;
    private boolean isForeign;
    private String foreignTableName;
    private OID tableOID;
    
    public ColumnImpl(String name,
                      Type type,
                      int columnId,
                      boolean isIndex,
                      boolean isForeign,
                      OID tableOid) {
        this.name = name;
        this.type = type;
        this.columnId = columnId;
        this.isIndex = isIndex;
        this.isForeign = isForeign;
        this.tableOID = tableOid;
    }


    public String getName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }

    public OID getOID() {
        // Builds a new OID on each call, so callers can append to it; for example, table OID 1.2.3
        // and columnId 4 give 1.2.3.4.
        return new OID(tableOID).append(columnId);
    }

    public OID getTableOID() {
        return tableOID;
    }
    
    public Type getType() {
        return type;
    }


    public boolean isIndex() {
        return isIndex;
    }


    public boolean isForeign() {
        return isForeign;
    }


    public String getForeignTableName() {
        return foreignTableName;
    }
    
    @Override
    public String toString() {
        return getOID().toString();
    }

}
