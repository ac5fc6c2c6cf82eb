/*
 * Identifies an SNMP agent and how to reach it. SNMPManager uses it as the key for one client per
 * agent, and SNMPClient reads it to build its address and target. The shorter constructors fill in
 * port 161, UDP and version 2c. Equality and hash cover host, port, protocol and version but not
 * the community, so two details that differ only in community share one client.
 */
package com.bt.platform.utils.management.snmp;

import java.io.Serializable;

public class SNMPConnectionDetails implements Serializable {

    private String hostName;
    private int port;
    private String protocol;
    private String community;
    private int version;
    /**
     * Computed once from the same fields that equals compares, so equal details hash alike; for
     * example, host h, port 161, udp and version 2 hash the string "h161udp2".
     */
    private int hash;

    public static final int SNMP_V1     = 1;
    public static final int SNMP_V2C    = 2;
    public static final int SNMP_V3     = 3;

    public static final int DEFAULT_SNMP_PORT = 161;

    public static final String UDP_PROTOCOL = "udp";
    public static final String TCP_PROTOCOL = "tcp";

    public static final String DEFAULT_PROTOCOL = UDP_PROTOCOL;

    public static final int DEFAULT_VERSION = SNMP_V2C;

    public SNMPConnectionDetails(String hostName, int port, String protocol, String community,  int version) {
        this.hostName = hostName;
        this.port = port;
        this.protocol = protocol;
        this.community = community;
        this.version = version;
        this.hash =  (hostName + port + protocol + version).hashCode();
    }

    public SNMPConnectionDetails(String hostName, String community, int version) {
        this(hostName, DEFAULT_SNMP_PORT, DEFAULT_PROTOCOL, community, version);
    }

    public SNMPConnectionDetails(String hostName, int port, String community, int version) {
        this(hostName, port, DEFAULT_PROTOCOL, community, version);
    }

    public SNMPConnectionDetails(String hostName, int port, String community) {
        this(hostName, port, DEFAULT_PROTOCOL, community, DEFAULT_VERSION);
    }

    public SNMPConnectionDetails(String hostName, String community) {
        this(hostName, DEFAULT_SNMP_PORT, DEFAULT_PROTOCOL, community, DEFAULT_VERSION);
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getCommunity() {
        return community;
    }

    public int getVersion() {
        return version;
    }

    public int hashCode() {
        return hash;
    }

    public String toString() {
        // The community follows the version with no separator; for example, community x gives
        // udp_h_161_2x.
        return protocol + "_" + hostName + "_" + port + "_" + version + community;
    }

    public boolean equals(Object o) {
        if (o instanceof SNMPConnectionDetails) {
            SNMPConnectionDetails det = (SNMPConnectionDetails) o;
            // This object's hostName and protocol must not be null, because they are dereferenced
            // here.
            if (hostName.equals(det.hostName) && port == det.port && protocol.equals(det.protocol) && version == det.version) {
                return true;
            }
        }
        return false;
    }
}
