/*
 * Ehcache listener factory that cache configuration can name; its create method returns null, so
 * it supplies no listener object.
 */
package com.bt.platform.utils.cache;

import java.util.Properties;

import net.sf.ehcache.event.CacheEventListener;

public final class CacheEventListenerFactory extends net.sf.ehcache.event.CacheEventListenerFactory {
	public CacheEventListenerFactory() {
		super();
	}
	
	@Override
	public CacheEventListener createCacheEventListener(Properties properties) {
		return null;
	}
}
