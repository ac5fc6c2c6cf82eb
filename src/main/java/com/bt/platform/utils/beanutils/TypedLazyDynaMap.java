/*
 * LazyDynaMap that can be told, per property name, which element class its lazily created list or
 * map should have. Names registered through addCollectionType make LazyDynaBean's default hooks
 * for indexed and mapped properties return a TypedArrayList or TypedHashMap of that class, whose
 * get then creates elements on demand. A property exists only while its value in the backing map
 * is non-null, and null values are stored directly in the map.
 */
package com.bt.platform.utils.beanutils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.LazyDynaMap;

public class TypedLazyDynaMap extends LazyDynaMap {

	private static final long serialVersionUID = 306952881219934508L;

	private static final int DEFAULT_COLLECTION_MAP_SIZE = 4;
	/**
	 * Holds one element class per property name; it is used only by the default collection hooks
	 * below.
	 */
	private Map<String, Class> collectionTypes = new HashMap<String, Class>(
			DEFAULT_COLLECTION_MAP_SIZE);

	public TypedLazyDynaMap() {
		this((Map) null);
	}

	public TypedLazyDynaMap(Map values) {
		// Assigns the backing map directly instead of calling the superclass map constructor; a
		// null map is replaced by newMap().
		this.values = (values != null ? values : newMap());
	}

	public TypedLazyDynaMap(DynaClass dynaClass) {
		super(dynaClass);
	}

	public void addCollectionType(String name, Class clazz) {
		collectionTypes.put(name, clazz);
	}

	public Class getCollectionType(String typeName) {
		return collectionTypes.get(typeName);
	}
	
	public Map<String, Class> getCollectionTypes() {
		// Returns the live map, so a caller's changes alter the registered types.
		return this.collectionTypes;
	}
	
	public void setCollectionTypes(Map<String, Class> collectionTypes) {
		// Merges into the existing entries instead of replacing them, so earlier registrations
		// survive unless overwritten. A null argument throws NullPointerException.
		this.collectionTypes.putAll(collectionTypes);
	}

	public void set(String name, Object value) {
		if(value != null) {
			// Only non-null values go through LazyDynaMap.set; null is put straight into the map.
			super.set(name, value);
		} else {
			values.put(name, value);
		}
		
	}
	
	public void setMap(Map values) {
		// Replaces the backing map while keeping the registered collection types.
		this.values = values;
	}
	
	public void addCollectionType(String name, String className) {
		try {
			Class clazz = Class.forName(className, true, Thread.currentThread()
					.getContextClassLoader());
			addCollectionType(name, clazz);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}

	}

	/**
	 * A registered name gets a TypedArrayList of its class; any other name gets the LazyDynaMap
	 * default.
	 */
	protected Object defaultIndexedProperty(String name) {
		Class clazz = collectionTypes.get(name);
		if (clazz != null) {
			return new TypedArrayList(clazz);
		}

		return super.defaultIndexedProperty(name);
	}

	protected Map defaultMappedProperty(String name) {
		Class clazz = collectionTypes.get(name);
		if (clazz != null) {
			return new TypedHashMap(clazz);
		}

		return super.defaultMappedProperty(name);
	}

	protected boolean isDynaProperty(String name) {

		if (name == null) {
			throw new IllegalArgumentException("Property name is missing.");
		}
		
		// A key mapped to null counts as absent, so a property stored as null is not treated as
		// existing.
		return (values.get(name) != null);
	}
}
