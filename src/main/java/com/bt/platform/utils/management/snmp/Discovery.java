/*
 * DiscoveryManager calls discover during discovery runs and rediscover during rediscovery runs.
 */
package com.bt.platform.utils.management.snmp;

public interface Discovery {
    void discover(Element element,SubelementProcessor processor);
    void rediscover(Element element,SubelementProcessor processor);
}
