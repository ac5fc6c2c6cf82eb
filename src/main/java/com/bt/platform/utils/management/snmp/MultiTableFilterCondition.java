/*
 * Filter type that SubelementCallback takes; it calls filter(table, row) before creating a
 * subelement.
 */
package com.bt.platform.utils.management.snmp;

public interface MultiTableFilterCondition extends FilterCondition {
}
