/*
 * The kinds that a Type reports through getTypeId.
 */
package com.bt.platform.utils.management.snmp;

public enum TypeEnum {
	INTEGER, IPADDRESS, COUNTER, GAUGE, INTEGER32, SNMPSTRING, OID, TIMETICKS, BITSTRING, OCTETSTRING, CUSTOM
}
