package com.bt.platform.utils.management.snmp;

import org.snmp4j.smi.OID;

/**
 * Receives one answered OID and its value; SNMPClient calls it once per returned variable binding.
 */
public interface OIDValueCallback {

    void oidValue(OID oid, Object value);
}
