/*
 * Adapts a MethodCallback to cglib's interceptor interface by wrapping each call's reflected
 * method and cglib proxy in the package's own MethodProxy, then delegating with the same target
 * and arguments.
 */
package com.bt.platform.utils.reflect;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;

final class DefaultMethodInterceptor implements MethodInterceptor {
	
	private MethodCallback callback;
	public DefaultMethodInterceptor(MethodCallback callback){
		this.callback = callback;
	}

	public Object intercept(Object obj, Method m, Object[] params, net.sf.cglib.proxy.MethodProxy mp)
			throws Throwable {
		return callback.invoke(obj, new com.bt.platform.utils.reflect.MethodProxy(m,mp), params);
	}

}
