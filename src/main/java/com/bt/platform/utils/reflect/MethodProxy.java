/*
 * Pairs an intercepted reflected Method with cglib's method proxy. Callbacks can read the method's
 * name, run the superclass implementation on the enhanced object through invokeSuper, or call the
 * method on a given object through invoke.
 */
package com.bt.platform.utils.reflect;

import java.lang.reflect.Method;

/**
 * <p> 描述: 方法代理类</p>
 */
public class MethodProxy {
	private Method m;
	private net.sf.cglib.proxy.MethodProxy methodProxy;
	
	/**
	 * 使用构造函数创建
	 * @param m
	 * @param methodProxy
	 */
	MethodProxy(Method m, net.sf.cglib.proxy.MethodProxy methodProxy){
		this.m = m;
		this.methodProxy = methodProxy;
	}
	
	public Method getMethod(){
		return m;
	}
	
	public String getMethodName(){
		return m.getName();
	}
	
	public Object invokeSuper(Object obj, Object[] args)
	throws Throwable{
		return methodProxy.invokeSuper(obj, args);
	}
	
	public Object invoke(Object obj, Object[] args)
	throws Throwable{
		return methodProxy.invoke(obj, args);
	}
}
