package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.TypeEnum;

/**
 * The only difference from IntegerType is the type id.
 */
public class GaugeType extends IntegerType {
	/**
	 * Default instance for GAUGE typed variable
	 */
	public static final GaugeType GAUGE_TYPE = new GaugeType();
	
	@Override
	public TypeEnum getTypeId() {
		return TypeEnum.GAUGE;
	}
	
}
