/*
 * Generic key-value cache contract; CacheImpl implements it over an ehcache cache, and
 * CacheManager hands out instances by name.
 */
package com.bt.platform.utils.cache;

import java.util.List;

public interface Cache {
	 String getName();

	 void put(final Object key, final Object value);
	 void put(final Object key, final Object value, final boolean dontExpire);
	 Object get(final Object key);
	 Object remove(final Object key);
	 @SuppressWarnings("rawtypes")
	 List getKeys();
	 int getSize();
	 void purge();
	 void flush();
}
