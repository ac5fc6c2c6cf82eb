/*
 * A value type that reports its TypeEnum kind and turns values into OIDs.
 */
package com.bt.platform.utils.management.snmp;

import org.snmp4j.smi.OID;

public interface Type {
	public TypeEnum getTypeId();

	public OID getOID(final Object value);

}
