package com.bt.platform.utils.management.snmp.types;

import com.bt.platform.utils.management.snmp.TypeEnum;

public class IpAddressType extends OctetStringType {
	/**
	 * Default instance for IPAddress Type
	 */
	public static final IpAddressType IP_ADDRESS_TYPE = new IpAddressType();
	
	/**
	 * Always fixed length. No variable-length IP address instance exists.
	 */
	public IpAddressType(){
		super(true);//only fixed-length instances
	}
	
	@Override
	public TypeEnum getTypeId() {
		return TypeEnum.IPADDRESS;
	}
}
