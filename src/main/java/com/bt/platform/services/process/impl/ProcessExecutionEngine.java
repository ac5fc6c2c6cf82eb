/*
 * Keeps one ProcessExecutionContext per thread in a static ThreadLocal. The first currentContext()
 * call on a thread builds an empty context, and later calls on that thread return that same
 * object.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.ProcessExecutionContext;

/**
 * Gives each thread its own process execution context.
 */
public class ProcessExecutionEngine {

	private static final ThreadLocal<ProcessExecutionContext> contexts = new ThreadLocal<ProcessExecutionContext>() {
		@Override
		protected ProcessExecutionContext initialValue() {
			return new ProcessExecutionContext();
		}
	};

	/**
	 * The context of the current thread, created on first use.
	 */
	public static ProcessExecutionContext currentContext() {
		return contexts.get();
	}
}
