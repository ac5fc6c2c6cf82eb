/*
 * Management view that names a bean's property files and lets it log its settings.
 */
package com.bt.platform.utils.config;

public interface PropertyDescriptorMBean {
	public String getPropertyFileName();
	
	public String getDefaultPropertyFileName();
	
	public void printProperties();	
}
