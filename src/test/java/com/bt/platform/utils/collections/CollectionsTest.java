/*
 * Checks that SoftHashMap and SoftConcurrentHashMap behave as ordinary maps under each of their
 * constructors. It checks that SoftHashMap's reference-queue poller thread keeps running after a
 * map is dropped. It also checks that CountingHashSet keeps a count of repeated adds per element,
 * and which removal methods take one count or drop the element entirely.
 */
package com.bt.platform.utils.collections;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class CollectionsTest {

	@Test
	public void softHashMapKeepsValuesBehindSoftReferences() {
		for (SoftHashMap<String, String> map : Arrays.asList(new SoftHashMap<String, String>(),
				new SoftHashMap<String, String>(4, 1), new SoftHashMap<String, String>(4, 0))) {
			Map<String, String> source = new HashMap<String, String>();
			source.put("a", "1");
			source.put("b", "2");
			map.putAll(source);
			map.put("c", "3");
			assertEquals("1", map.get("a"));
			assertEquals("2", map.get("b"));
			assertEquals("1", map.get("a"));
			assertNull(map.get("x"));
			assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), map.keySet());
			assertEquals("3", map.remove("c"));
			assertNull(map.remove("c"));
			assertEquals(2, map.size());
			map.clear();
			assertTrue(map.isEmpty());
		}
	}

	@Test
	public void softHashMapPutAndContainsValueSeeStoredValues() {
		SoftHashMap<String, String> map = new SoftHashMap<String, String>();
		map.put("a", "1");
		map.put("a", "2");
		assertTrue(map.containsValue("2"));
		// Replacing 1 with 2 means only the current value is reported, so containsValue compares
		// the stored values themselves.
		assertFalse(map.containsValue("1"));
		assertEquals("[2]", map.values().toString());
	}

	@Test
	public void softHashMapPollerOutlivesADroppedMap() throws Exception {
		// The map becomes unreachable right after this statement, so the gc below may collect it.
		new SoftHashMap<String, String>().put("a", "1");
		System.gc();
		System.runFinalization();
		// The poller is found by thread name. join(500) waits half a second, and the thread must
		// still be alive, showing that it does not end with its map.
		for (Thread poller : Thread.getAllStackTraces().keySet()) {
			if (poller.getName().equals("SoftHashMap-ReferenceQueuePoller")) {
				poller.join(500);
				assertTrue(poller.isAlive());
				return;
			}
		}
		// No thread with that name means the poller never started.
		fail();
	}

	@Test
	public void softConcurrentHashMap() {
		// A negative first constructor argument is accepted without failing.
		for (SoftConcurrentHashMap<String, String> map : Arrays.asList(new SoftConcurrentHashMap<String, String>(),
				new SoftConcurrentHashMap<String, String>(-1, 1), new SoftConcurrentHashMap<String, String>(4, 0))) {
			assertNull(map.put("a", "1"));
			assertEquals("1", map.put("a", "2"));
			map.put("b", "3");
			assertEquals("2", map.get("a"));
			assertEquals("3", map.get("b"));
			assertNull(map.get("x"));
			assertEquals("3", map.remove("b"));
			assertEquals(1, map.size());
			map.clear();
			assertEquals(0, map.size());
			try {
				// entrySet is unsupported on SoftConcurrentHashMap.
				map.entrySet();
				fail();
			} catch (UnsupportedOperationException expected) {
			}
		}
	}

	@Test
	public void countingHashSetCountsAdds() {
		CountingHashSet<String> set = new CountingHashSet<String>();
		set.addAll(Arrays.asList("a", "a", "a", "b", "c", "d"));
		assertEquals(4, set.size());
		// Three adds of "a" give a count of 3, while the set holds "a" once, so its size is 4.
		assertEquals(3, set.getCount("a"));
		assertEquals(0, set.getCount("z"));
		// remove takes one count off and reports true, leaving "a" with a count of 2.
		assertTrue(set.remove("a"));
		assertEquals(2, set.getCount("a"));
		// "b" had a count of 1, so a single remove drops it.
		set.remove("b");
		assertFalse(set.contains("b"));
		assertFalse(set.remove("z"));
		// removeAll drops "a" entirely despite its remaining count of 2.
		set.removeAll(Collections.singleton("a"));
		assertFalse(set.contains("a"));
		assertTrue(set.removeCompletely("c"));
		assertFalse(set.removeCompletely("c"));
		set.add("e");
		set.add("f");
		// Returns false here even though "e" is removed; "z" was never present.
		assertFalse(set.removeAllCompletely(Arrays.asList("z", "e")));
		assertFalse(set.contains("e"));
		// retainAll keeps only "f" and drops "e"'s siblings.
		set.retainAll(Collections.singleton("f"));
		assertEquals(Collections.singleton("f"), new HashSet<String>(set));
	}
}
