/*
 * Exposes the SNMP discovery and collector root paths as configuration properties through
 * DynamicPropertyDescriptorMBean; each getter passes null as the default value.
 */
package com.bt.platform.utils.management.snmp;

import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;

public class SNMPMBean extends DynamicPropertyDescriptorMBean {
    public SNMPMBean() {
        super("config.snmp.SNMPMBean", "platform.config.snmp.SNMPMBean", null);
    }

    public String getDiscoveryRootPath() {
        return getProperty("DiscoveryRootPath", null);
    }

    public String getCollectorRootPath() {
        return getProperty("CollectorRootPath", null);
    }
}
