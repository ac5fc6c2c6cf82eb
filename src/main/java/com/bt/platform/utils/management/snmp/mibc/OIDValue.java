/*
 * Stores the name and arc number exactly as given and never changes them. The class itself does
 * not mark either part as absent.
 */
package com.bt.platform.utils.management.snmp.mibc;

import java.io.Serializable;

/**
 * One element of an OID value, such as "mib-2" or "ifTable(2)": a name, an arc number, or both.
 */
public class OIDValue implements Serializable {
	private String name;
	private int oid;

	public OIDValue(String name, int oid){
		this.name = name;
		this.oid = oid;
	}

	public String getName(){
		return name;
	}

	public int getOid(){
		return oid;
	}
}
