package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.TypeEnum;

/**
 * The only difference from IntegerType is the type id.
 */
public class CounterType extends IntegerType {
	/**
	 * Default instance for counter type
	 */
	public static final CounterType COUNTER_TYPE = new CounterType();
	
	@Override
	public TypeEnum getTypeId() {
		return TypeEnum.COUNTER;
	}
}
