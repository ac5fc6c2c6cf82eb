package com.bt.platform.utils.reflect;

/**
 * <p> 描述: 方法回调接口</p>
 */
public interface MethodCallback {
	
	/**
	 * 此方法拦截正在使用此回调类的代理类中的所有方法。
	 * 
	 * @param obj "this", the enhanced object
	 * @param methodProxy the intercepted method; used to invoke super (non-intercepted method); may be called
	 * as many times as needed
	 * @param args argument array; primitive types are wrapped
	 */
	Object invoke(Object obj, MethodProxy methodProxy, Object[] args)
			throws Throwable;
	}
