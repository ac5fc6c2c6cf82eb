/*
 * Checks that TypedLazyDynaMap hands out a TypedArrayList or TypedHashMap for names registered
 * with an element type, and fills slots read by index or key with new instances of that type. It
 * also checks that the typed list and map create elements when an empty slot is read, and that
 * unknown type names are refused.
 */
package com.bt.platform.utils.beanutils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TypedCollectionsTest {

	@Test
	public void lazyDynaMapCreatesRegisteredCollectionTypes() {
		TypedLazyDynaMap map = new TypedLazyDynaMap();
		map.addCollectionType("lines", StringBuilder.class);
		map.addCollectionType("byKey", "java.lang.StringBuilder");
		((StringBuilder) map.get("lines", 1)).append("second");
		// Reading index 1 grew the list to two entries, so its size is 2.
		List lines = (List) map.get("lines");
		assertEquals(TypedArrayList.class, lines.getClass());
		assertEquals(2, lines.size());
		assertEquals("second", lines.get(1).toString());
		((StringBuilder) map.get("byKey", "k")).append("v");
		Map byKey = (Map) map.get("byKey");
		assertEquals(TypedHashMap.class, byKey.getClass());
		assertEquals("v", byKey.get("k").toString());

		// unregistered names get the plain LazyDynaMap defaults
		assertNull(map.get("other", 0));
		// An unregistered name yields null for the indexed read and a plain ArrayList for the
		// whole value.
		assertEquals(ArrayList.class, map.get("other").getClass());
		try {
			map.addCollectionType("bad", "no.such.Type");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void typedListAndMapFillEmptySlots() {
		TypedArrayList<StringBuilder> list = new TypedArrayList<StringBuilder>(StringBuilder.class);
		list.add(null);
		StringBuilder first = list.get(0);
		assertSame(first, list.get(0));
		// With a null type the list creates nothing and leaves the slot null.
		TypedArrayList<Object> untyped = new TypedArrayList<Object>((Class<?>) null);
		untyped.add(null);
		assertNull(untyped.get(0));

		TypedHashMap<String, Object> map = new TypedHashMap<String, Object>((Class<?>) null);
		assertNull(map.get("a"));
		// Reading a missing key on a null-typed map still records the key, with a null value.
		assertTrue(map.containsKey("a"));
		// Setting _typeClass, either as a class name or as a Class, changes the type used for keys
		// read afterwards. The entry itself counts in the size, so the map holds a, _typeClass, b
		// and c: four entries.
		map.put("_typeClass", "java.lang.StringBuilder");
		assertEquals(StringBuilder.class, map.get("b").getClass());
		map.put("_typeClass", ArrayList.class);
		assertEquals(ArrayList.class, map.get("c").getClass());
		assertEquals(4, map.size());
		try {
			map.put("_typeClass", "no.such.Type");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Integer has no no-argument constructor, so creating a value for the missing key
			// fails with IllegalArgumentException.
			new TypedHashMap<String, Object>(Integer.class).get("x");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
