/*
 * Holds a metric. Every value is set once in the constructor and returned as is by the getters.
 * The Date is kept by reference, so changes the caller makes to that object show through getDate.
 */
package com.bt.platform.utils.management.snmp;

import java.util.Date;

public class MetricImpl implements Metric {

    private String name;
    private Object value;
    private Date date;
    private Subelement subelement;

    public MetricImpl(Subelement subelement, String name, Object value, Date date) {
        this.subelement = subelement;
        this.name = name;
        this.value = value;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public Date getDate() {
        return date;
    }

    public Subelement getSubelement() {
        return subelement;
    }
}
