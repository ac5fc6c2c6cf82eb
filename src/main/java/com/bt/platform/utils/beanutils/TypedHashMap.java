/*
 * HashMap whose get creates and stores a new instance of a value type for any missing or null
 * entry. The type can be given at construction, or changed later by putting the special
 * "_typeClass" key with a Class or a class name.
 */
package com.bt.platform.utils.beanutils;

import java.util.HashMap;

public class TypedHashMap<K, V> extends HashMap<K, V> {

	private Class<?> type;
	
	public TypedHashMap(Class<?> type) {
		this.type = type;
	}

	public TypedHashMap(String className) {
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
	
	@Override
	public V get(Object key) {
		
		// Reading has a side effect: afterwards the key is present, so containsKey and size
		// change. With no type set, a null value is stored. super.put is called so this store
		// skips the "_typeClass" check.
		V val = super.get(key);
		if(val == null) {
			val = (V) instantiate();
			super.put((K)key, val);
		}
		
		return val;
	}
	
	@Override
	public V put(K key, V value) {
		
		// the "_typeClass" entry also sets the value type
		if(key != null && key.equals("_typeClass")) {
			if(value instanceof Class) {
				type = (Class)value;
			} else {
				// Any value other than a Class is cast to String, so other kinds of value fail
				// with ClassCastException.
				String className = (String)value;
				try {
					type = Class.forName(className, true, Thread.currentThread()
							.getContextClassLoader());
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		
		// The "_typeClass" entry itself is still stored as an ordinary entry.
		return super.put(key, value);
	}
	
	private Object instantiate() {
		if (type != null) {
			try {
				return type.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}

		return null;
	}
}
