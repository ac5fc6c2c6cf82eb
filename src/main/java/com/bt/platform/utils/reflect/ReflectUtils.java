/*
 * Builds cglib proxy instances whose intercepted methods are all routed to a caller-supplied
 * MethodCallback. Every overload funnels into createEnhancer. There a null superclass, interface
 * array or class loader leaves that Enhancer setting at cglib's default, and create() then
 * generates the class and instantiates it.
 */
package com.bt.platform.utils.reflect;

import net.sf.cglib.proxy.Enhancer;

/**
 * 提供类相关的反射操作工具。
 */
public final class ReflectUtils {
	private ReflectUtils() {
	}

	public static Object newProxyInstance(Class superClass,
			Class[] implementedInterfaces, MethodCallback callback) {
		Enhancer enhancer = createEnhancer(superClass, implementedInterfaces,
				callback, null);
		// create() uses the superclass's no-argument constructor, so superClass must have one that
		// the generated subclass can reach.
		return enhancer.create();
	}
	
	public static Object newProxyInstance(Class superClass, MethodCallback callback) {
		return newProxyInstance(superClass,null,callback);
	}
	
	public static Object newProxyInstance(Class[] implementedInterfaces,
			MethodCallback callback){
		return newProxyInstance(null,implementedInterfaces,callback);
	}

	public static Object newProxyInstance(Class superClass,
			Class[] implementedInterfaces, MethodCallback callback,
			ClassLoader classLoader) {
		Enhancer enhancer = createEnhancer(superClass, implementedInterfaces,
				callback, classLoader);
		return enhancer.create();
	}
	
	public static Object newProxyInstance(Class superClass,
			MethodCallback callback,
			ClassLoader classLoader){
		return newProxyInstance(superClass,null,callback,classLoader);
	}

	public static Object newProxyInstance(Class[] implementedInterfaces,
			MethodCallback callback,
			ClassLoader classLoader){
		return newProxyInstance(null,implementedInterfaces,callback,classLoader);
	}

	private static Enhancer createEnhancer(Class superClass,
			Class[] implementedInterfaces, MethodCallback callback,
			ClassLoader classLoader) {
		Enhancer enhancer = new Enhancer();
		if (superClass != null) {
			enhancer.setSuperclass(superClass);
		}
		if (implementedInterfaces != null) {
			enhancer.setInterfaces(implementedInterfaces);
		}
		// A fresh interceptor is made per call, so each proxy is bound to the callback passed in
		// for it.
		enhancer.setCallback(new DefaultMethodInterceptor(callback));
		if (classLoader != null) {
			enhancer.setClassLoader(classLoader);
		}
		return enhancer;
	}
}
