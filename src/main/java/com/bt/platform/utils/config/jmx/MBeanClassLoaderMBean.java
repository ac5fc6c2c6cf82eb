/*
 * Empty management interface that lets MBeanClassLoader register as a standard MBean.
 */
package com.bt.platform.utils.config.jmx;

public interface MBeanClassLoaderMBean {
}
