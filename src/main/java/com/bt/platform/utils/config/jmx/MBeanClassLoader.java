package com.bt.platform.utils.config.jmx;

/**
 * We can use a classloader to ensure that the MBean classes are always loaded from the
 * thread context classloader
 */
public class MBeanClassLoader 
	extends ClassLoader
	implements MBeanClassLoaderMBean {

	/**
	 * Reached only after parent delegation fails. The name is then resolved through the current
	 * thread's context class loader.
	 */
	@Override
	protected Class findClass(String name) throws ClassNotFoundException {
		System.out.println("Loading mbean class using thread context classloader: " + name);
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		return contextClassLoader.loadClass(name);
	}
	
}
