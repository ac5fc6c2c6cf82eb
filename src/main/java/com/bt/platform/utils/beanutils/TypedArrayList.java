/*
 * ArrayList that fills null slots on read with a new instance of an element type given as a Class
 * or as a class name.
 */
package com.bt.platform.utils.beanutils;

import java.util.ArrayList;

public class TypedArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = -1226027856468743580L;

	private Class<?> type;
	public TypedArrayList(Class<?> type) {
		this.type = type;
	}

	/**
	 * Loads and initializes the class through the thread's context class loader, turning
	 * ClassNotFoundException into IllegalArgumentException.
	 */
	public TypedArrayList(String className) {
		try {
			type = Class.forName(className, true, Thread.currentThread()
					.getContextClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Class getType() {
		return type;
	}

	// missing elements are created lazily from the element type
	public E get(int index) {

		// Only existing slots are filled, because an index at or past size() still throws from
		// super.get. The new element is made with the no-arg constructor and stored back.
		E val = super.get(index);
		if (val == null) {
			val = instantiate();
			set(index, val);
		}

		return val;
	}

	private E instantiate() {
		if (type != null) {
			try {
				return (E)type.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}

		// With no type, null is returned, so get stores null and returns null.
		return null;
	}
}
