package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.TypeEnum;

/**
 * A bit string is handled as an octet string that reports BITSTRING. The shared instances are
 * public and not final.
 */
public class BitStringType extends OctetStringType {
	/**
	 * Instance for fixed-length bit string type
	 */
	public static BitStringType FIXED_BITSTRING_TYPE = new BitStringType(true);
	
	/**
	 * Instance for variable-length bit string type
	 */
	public static BitStringType VARIABLE_BITSTRING_TYPE = new BitStringType(false);
	
	/**
	 * The fixed-length flag is passed through to StringType unchanged.
	 */
	public BitStringType(boolean isFixedLength){
		super(isFixedLength);
	}
	
	@Override
	public TypeEnum getTypeId() {
		return TypeEnum.BITSTRING;
	}
	
}
