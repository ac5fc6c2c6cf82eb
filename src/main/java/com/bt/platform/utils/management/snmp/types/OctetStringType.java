package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.TypeEnum;

/**
 * Carries the fixed or variable length flag from StringType. FIXED_OCTET_TYPE and
 * VARIABLE_OCTET_TYPE are shared, reassignable instances.
 */
public class OctetStringType extends StringType {
	/**
	 * Instance for fixed-length octet string type
	 */
	public static OctetStringType FIXED_OCTET_TYPE = new OctetStringType(true);
	
	/**
	 * Instance for variable-length instance of octet string type
	 */
	public static OctetStringType VARIABLE_OCTET_TYPE = new OctetStringType(false);
	
	/**
	 * The length flag is passed through to StringType unchanged.
	 */
	public OctetStringType(boolean isFixedLength){
		super(isFixedLength);
	}

	@Override
	public TypeEnum getTypeId() {
		return TypeEnum.OCTETSTRING;
	}
	
}
