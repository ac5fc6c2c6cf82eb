/*
 * An SNMP table, known by OID, name, index and data columns, whose rows are read, filtered or by
 * index, into a row callback.
 */
package com.bt.platform.utils.management.snmp;

import org.snmp4j.smi.OID;

public interface Table {
	public OID getOID();

	public String getName();

	public Column[] getIndices();

	public Column[] getColumns();

	public Column getColumn(OID oid);

	public Column getColumn(String name);

	public void filter(FilterCondition condition, Column cols[], TableRowCallback callback);

	public void collect(Object[] indices, Column cols[], TableRowCallback callback);

}
