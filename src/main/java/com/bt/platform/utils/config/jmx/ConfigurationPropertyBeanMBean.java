/*
 * Standard MBean interface for ConfigurationPropertyBean. invokeGetProperties is absent here, so
 * JMX clients cannot reach it, and NotificationBroadcaster lets the bean emit notifications.
 */
package com.bt.platform.utils.config.jmx;

import java.util.Map;
import java.util.Set;

import javax.management.NotificationBroadcaster;

public interface ConfigurationPropertyBeanMBean extends NotificationBroadcaster {
	public Object invokeGetProperty(String name);

	public void invokeSetProperty(String name, Object newValue);
	
	public void invokeSetProperties(Map<String, Object> props );
	
	public Set invokeGetPropertyKeys();
}
