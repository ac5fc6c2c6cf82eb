/*
 * Adapts one ehcache cache to the Cache interface, wrapping values in Elements on the way in and
 * unwrapping them on the way out; CacheManager builds one of these per configured cache.
 */
package com.bt.platform.utils.cache;

import java.util.List;

import net.sf.ehcache.Element;

class CacheImpl implements Cache {
	private net.sf.ehcache.Cache actualCache;;
	
	CacheImpl(net.sf.ehcache.Cache c) {
		actualCache = c;
	}
	
	@Override
	public String getName() {
		return actualCache.getName();
	}

		
	@Override
	public void flush() {
		actualCache.flush();
	}

	@Override
	public Object get(Object key) {
		Element e = actualCache.get(key);
		// A key with no Element yields null.
		return e != null?e.getObjectValue():null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getKeys() {
		return actualCache.getKeys();
	}

	@Override
	public int getSize() {
		return actualCache.getSize();
	}
	
	@Override
	public void purge() {
		actualCache.removeAll();
	}
	
	@Override
	public void put(Object key, Object value) {
		// Without the flag, the element follows the expiry configured for the cache.
		Element e = new Element(key, value);
		actualCache.put(e);
	}

	@Override
	public void put(Object key, Object value, boolean dontExpire) {
		Element e = new Element(key, value);
		// True makes the element eternal so it never expires; false leaves it non-eternal.
		e.setEternal(dontExpire);
		actualCache.put(e);
	}

	@Override
	public Object remove(Object key) {
		// Returns the boolean from ehcache, boxed, telling whether an entry was removed, not the
		// removed value.
		return actualCache.remove(key);
	}
	
	net.sf.ehcache.Cache getActualCache() {
		return actualCache;
	}

}
