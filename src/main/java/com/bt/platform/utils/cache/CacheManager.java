/*
 * Process-wide registry that reads an ehcache configuration from the classpath, wraps every
 * configured cache in a CacheImpl and serves them by name. Creating the single instance runs load,
 * so a CacheException there fails initialization of this class. Both reload and shutdown tear down
 * the ehcache manager and clear the name map. After shutdown, every lookup throws until a new load
 * fills the map again.
 */
package com.bt.platform.utils.cache;

import com.bt.platform.utils.logger.Logger;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.management.ManagementService;

public class CacheManager {
	
	private static CacheManager instance = new CacheManager();

	private Logger logger = Logger.getLogger(CacheManager.class.getName());
	private Map<String, Cache> caches = new ConcurrentHashMap<String, Cache>(16);;
	private final static String CACHE_CONFIG = "platform/cache/config.xml";
	private net.sf.ehcache.CacheManager cacheManager;

	private CacheManager(){
		load();
	}
	
	public static CacheManager getInstance() {
		return instance;
	}

	public  Set<String> getCacheNames() {
		// A live view of the map, so its contents change after reload or shutdown.
		return caches.keySet();
	}
	
	public  Cache getCache(String name) {
		Cache c = caches.get(name);
		if(c == null) {
			throw new IllegalArgumentException("Cache not configured:" + name);
		}
		
		return c;
	}
	
	
	/**
	 * For example, getCache("x", "dflt") returns the cache for "dflt" when "x" is not configured;
	 * if neither exists, the exception names "x", not the default.
	 */
	public  Cache getCache(String name, String defaultName) {
		Cache c = caches.get(name);
		if(c == null) {
			c = caches.get(defaultName);
		}
		
		if(c == null) {
			throw new IllegalArgumentException("Cache not configured:" + name);
		}
		
		return c;
	}
	
	
	public void reload() {
		cacheManager.removalAll(); 
		// ehcache refuses a second manager of the same name while the first is alive
		cacheManager.shutdown();
		// Clearing before load stops names of caches dropped from the configuration from surviving
		// the reload.
		caches.clear();
		load();
	}
	

	
	private void load() {
		URL configUrl = CacheManager.class.getClassLoader().getResource(CACHE_CONFIG);
		try {
			cacheManager = new net.sf.ehcache.CacheManager(configUrl);
			String cacheNames[] = cacheManager.getCacheNames();
			if (cacheNames != null) {
				for (int i = 0; i < cacheNames.length; i++) {
					net.sf.ehcache.Cache c = cacheManager.getCache(cacheNames[i]);
					
					Cache cache = new CacheImpl(c);
					caches.put(cacheNames[i], cache);
				}
			}
			
			
			try {
				MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
				// The four flags register the manager, its caches, their configurations and their
				// statistics; a failure here is only logged, and the caches stay usable.
				ManagementService.registerMBeans(cacheManager, mBeanServer, true, true, true, true);
			}
			
			catch(Exception e) {
				logger.warn("Exception in registering cache to mbeanserver, cache configurations can not be updated dynamically", e);
			}
			
			
		} 
		catch (CacheException e) {
			logger.error("Exception in creating underlying cacheManager",e);
			// Rethrown after logging, so the caller of the constructor or reload sees the failure.
			throw e;
		}
	}
	
	
	public void shutdown () {
		
		for (Map.Entry<String, Cache> entry : caches.entrySet()) {
			entry.getValue().purge();
		}
		caches.clear();
		
		cacheManager.shutdown();
	}
	
	@Override
	protected void finalize() throws Throwable {
		cacheManager.shutdown();
	}
}
