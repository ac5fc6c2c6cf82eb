/*
 * Holds named configuration values in an insertion-ordered map and exposes them as an MBean that
 * emits notifications. Single-property writes go through invokeSetProperty, which sends an
 * AttributeChangeNotification to listeners registered through the broadcaster delegate.
 * getNotificationInfo describes that one notification type.
 */
package com.bt.platform.utils.config.jmx;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeChangeNotification;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

public class ConfigurationPropertyBean 
	implements ConfigurationPropertyBeanMBean {

	private Map<String, Object> properties = new LinkedHashMap<String, Object>();
	
	private NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();
	
	/**
	 * Built lazily, and only once, by getNotificationInfo.
	 */
	private volatile MBeanNotificationInfo[] info;

	public Object invokeGetProperty(String name){
		return properties.get(name);
	}

	/**
	 * Stores the value and broadcasts an attribute change notification
	 */
	public void invokeSetProperty(String name, Object value) {
		// The old value is null for a name not yet stored, and the notification then reports null
		// as oldValue.
		Object oldValue = properties.get(name);
		properties.put(name, value);
		// The source is the class's simple name as a string, and the sequence number is fixed at
		// 1.
		Notification notification =
			new AttributeChangeNotification(
					this.getClass().getSimpleName(), 
					1, 
					System.currentTimeMillis(), 
					"Attribute Changed", 
					name, 
					"java.lang.String", 
					oldValue, 
					value);
		broadcaster.sendNotification(notification);
	}

	public Map<String, Object> invokeGetProperties(){
		// Returns the backing map itself, so changes made through it send no notifications.
		return properties;
	}

	public void invokeSetProperties(Map<String, Object> props ){
		// Merges the given entries, overwriting existing names, and sends no notifications.
		properties.putAll(props);
	}
	
	public Set invokeGetPropertyKeys(){
		// Returns a copy, so callers can iterate while the map changes; the order follows
		// insertion.
		Set<String> set = new LinkedHashSet(properties.size());
		set.addAll(properties.keySet());
		return set;
	}
	
	/*
	 * From here we use the API of the broadcaster
	 */
	public void addNotificationListener(
			NotificationListener listener,
			NotificationFilter filter,
			Object handback) throws IllegalArgumentException {		
		broadcaster.addNotificationListener(listener,filter,handback);
	}
	
	public void removeNotificationListener(NotificationListener listener) 
										throws ListenerNotFoundException {
		broadcaster.removeNotificationListener(listener);
	}
	
	/*
	 *  Adds lazy instantiation of the notification info array
	 */
	public MBeanNotificationInfo[] getNotificationInfo(){
		// Double-checked locking: once the array exists, the outer test skips the lock.
		if( info == null ){
			synchronized (this) {
				if (info == null) {
					info = new MBeanNotificationInfo[1];
					info[0] =
						new MBeanNotificationInfo(new String[]{
								AttributeChangeNotification.ATTRIBUTE_CHANGE},
								AttributeChangeNotification.class.getName(),
								"setProperty has been called");
				}
			}
		}
		return info;
	}
	
}
