package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.Type;
import com.bt.platform.utils.management.snmp.TypeEnum;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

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
		// An snmp4j integer value is one sub-identifier.
		return ((Variable)val).toSubIndex(true);
	}
	
	@Override
	public TypeEnum getTypeId(){
		return TypeEnum.INTEGER;
	}
}
