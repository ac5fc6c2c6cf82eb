/*
 * Builds a Subelement from a row for SubelementCallback, in place of its default of copying column
 * values into properties.
 */
package com.bt.platform.utils.management.snmp;

public interface SubelementFactory {

    public Subelement createSubelement(SubelementType type, Table table, Row row);
}
