/*
 * Pairs an element's name with the connection details used to reach it. Both are set once and have
 * no setters. toString returns only the name, so lists and log lines show it directly. Serializing
 * an Element also serializes its connection details.
 */
package com.bt.platform.utils.management.snmp;

import java.io.Serializable;

/**
 * A network element, reached through its SNMP connection details.
 */
public class Element implements Serializable {

    private String name;
    private SNMPConnectionDetails connectionDetails;

    public Element(String name, SNMPConnectionDetails connectionDetails) {
        this.name = name;
        this.connectionDetails = connectionDetails;
    }

    public String getName() {
        return name;
    }

    public SNMPConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    @Override
    public String toString() {
        return name;
    }
}
