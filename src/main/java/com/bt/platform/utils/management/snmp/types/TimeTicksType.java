package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.TypeEnum;

/**
 * The only difference from IntegerType is the type id.
 */
public class TimeTicksType extends IntegerType {
	/**
	 * Default instance for TimeTicks type
	 */
	public static TimeTicksType TIME_TICKS_TYPE = new TimeTicksType();
	
	@Override
	public TypeEnum getTypeId() {
		return TypeEnum.TIMETICKS;
	}
}
