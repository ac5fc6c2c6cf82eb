/*
 * Read-only view of one measured value: its name, value, time and owning subelement.
 */
package com.bt.platform.utils.management.snmp;

import java.util.Date;

public interface Metric {

    public String getName();

    public Object getValue();

    public Date getDate();

    public Subelement getSubelement();
}
