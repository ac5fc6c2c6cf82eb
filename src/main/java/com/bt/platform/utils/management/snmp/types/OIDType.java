/*
 * Type for OID values: getOID returns the value cast to an snmp4j OID, unchanged, so any other
 * input throws ClassCastException.
 */
package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.Type;
import com.bt.platform.utils.management.snmp.TypeEnum;

import org.snmp4j.smi.OID;

public class OIDType implements Type{
	public static final OIDType OID_TYPE = new OIDType();
	
	@Override
	public OID getOID(Object val) {
		return (OID)val;
	}
	
	@Override
	public TypeEnum getTypeId(){
		return TypeEnum.OID;
	}
	
}
