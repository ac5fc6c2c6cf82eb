/*
 * Names an SNMP MIB; its only member is getName.
 */
package com.bt.platform.utils.management.snmp;

public interface MIB {
    String getName();
}
