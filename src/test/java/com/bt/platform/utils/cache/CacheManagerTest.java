/*
 * Runs one ordered scenario on the singleton CacheManager built from the configuration on the test
 * class path. It covers put, get, remove and purge on the platform cache, then expiry under a
 * shortened time-to-live, flush, lookup with a fallback name, reload and shutdown. The order
 * matters because reload replaces the caches and shutdown ends them, and every earlier step uses
 * those caches.
 */
package com.bt.platform.utils.cache;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class CacheManagerTest {

	@Test
	public void cachesFromTheShippedConfigurationThroughReloadAndShutdown() throws Exception {
		CacheManager manager = CacheManager.getInstance();
		Cache cache = manager.getCache("platform");
		cache.put("a", "1");
		cache.put("b", "2", true);
		cache.put("c", "3", false);
		assertEquals("1", cache.get("a"));
		assertEquals(new HashSet<Object>(Arrays.asList("a", "b", "c")), new HashSet<Object>(cache.getKeys()));
		assertEquals(3, cache.getSize());
		// remove reports whether an entry was present: TRUE the first time and FALSE once it is
		// gone.
		assertEquals(Boolean.TRUE, cache.remove("c"));
		assertEquals(Boolean.FALSE, cache.remove("c"));
		assertNull(cache.get("c"));
		cache.purge();
		assertEquals(0, cache.getSize());

		// eternal entries outlive the cache's time-to-live, the others expire
		((CacheImpl) cache).getActualCache().getCacheConfiguration().setTimeToLiveSeconds(1);
		cache.put("a", "1");
		// The third argument marks the entry eternal: b is eternal and c explicitly is not, while
		// a uses the two-argument form.
		cache.put("b", "2", true);
		cache.put("c", "3", false);
		Thread.sleep(1500);
		assertNull(cache.get("a"));
		assertNull(cache.get("c"));
		assertEquals("2", cache.get("b"));
		// a memory-only cache clears on flush (ehcache's clearOnFlush default)
		cache.flush();
		assertEquals(0, cache.getSize());

		// The two-name form falls back to the second name when the first is not configured. When
		// neither exists, the error names only the first.
		assertSame(manager.getCache("shared"), manager.getCache("no-such-cache", "shared"));
		assertSame(cache, manager.getCache("platform", "shared"));
		for (String[] names : new String[][] {{"no-such-cache"}, {"no-such-cache", "nor-this"}}) {
			try {
				if (names.length == 1) manager.getCache(names[0]); else manager.getCache(names[0], names[1]);
				fail();
			} catch (IllegalArgumentException e) {
				assertEquals("Cache not configured:no-such-cache", e.getMessage());
			}
		}

		// reload builds fresh caches from the configuration
		manager.getCache("platform").put("x", "y");
		manager.reload();
		assertEquals(new HashSet<String>(Arrays.asList("shared", "platform")), manager.getCacheNames());
		Cache reloaded = manager.getCache("platform");
		assertNotSame(cache, reloaded);
		assertNull(reloaded.get("x"));
		reloaded.put("x", "z");
		assertEquals("z", reloaded.get("x"));

		// After shutdown the manager knows no caches, so every lookup fails.
		manager.shutdown();
		assertTrue(manager.getCacheNames().isEmpty());
		try {
			manager.getCache("platform");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
