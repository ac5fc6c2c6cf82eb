package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.Type;
import com.bt.platform.utils.management.snmp.TypeEnum;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * The base for string-like types. The length flag is set only at construction and has no setter.
 */
public class StringType implements Type {
	protected boolean isFixedLength;

	public StringType(boolean isFixedLength){
		this.isFixedLength = isFixedLength;
	}
	
	@Override
	public OID getOID(Object val) {
		// An snmp4j string value gives its octets, preceded by its length unless fixed-length.
		return ((Variable)val).toSubIndex(isFixedLength);
	}
	
	public boolean isFixedLength(){
		return this.isFixedLength;
	}

	@Override
	public TypeEnum getTypeId(){
		return TypeEnum.SNMPSTRING;		
	}

}
