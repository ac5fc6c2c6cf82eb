/*
 * Row test for AbstractTable.filter: true passes the row to the callback, false drops it.
 */
package com.bt.platform.utils.management.snmp;

public interface FilterCondition {
    boolean filter(Table table,Row row);
}
