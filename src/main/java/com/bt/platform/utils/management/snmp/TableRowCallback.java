/*
 * Receives each row that a Table's filter or collect produces.
 */
package com.bt.platform.utils.management.snmp;

public interface TableRowCallback {

	public void nextRow(Table table, Row row);

}
