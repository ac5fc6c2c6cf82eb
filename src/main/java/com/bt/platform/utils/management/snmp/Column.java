/*
 * Describes one SNMP table column: name, type, OID, table OID and index or foreign-table flags.
 */
package com.bt.platform.utils.management.snmp;

import org.snmp4j.smi.OID;

public interface Column {
    String getName();
    String getTableName();
    Type getType();
    OID getTableOID();
    OID getOID();
    boolean isIndex();
    boolean isForeign();
    String getForeignTableName();
}
