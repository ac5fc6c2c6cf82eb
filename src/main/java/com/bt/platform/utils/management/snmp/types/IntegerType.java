package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.Type;
import com.bt.platform.utils.management.snmp.TypeEnum;

import org.snmp4j.smi.OID;

/**
 * The base for the integer-valued types. Subclasses change only getTypeId.
 */
public class IntegerType implements Type {
	/**
	 * Default instance for INTEGER type
	 */
	public static final IntegerType DEFAULT_INTEGER_TYPE = new IntegerType();
	
	@Override
	public OID getOID(Object val) {
		// This always returns null: integer values are never turned into an OID here.
		return null;
	}
	
	@Override
	public TypeEnum getTypeId(){
		return TypeEnum.INTEGER;
	}
}
