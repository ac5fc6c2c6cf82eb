/*
 * Exercises ObjectPool through a subclass whose newObject labels each StringBuilder "#n" from a
 * counter, so assertions can tell a freshly created object from a reused one. The tests cover
 * three setups: a non-blocking pool that creates objects when empty and discards releases beyond
 * capacity, a blocking pool whose acquire waits for a release, and a size-zero pool that never
 * reuses anything.
 */
package com.bt.platform.utils.pool;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ObjectPoolTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test starts counting from
	 * zero.
	 */
	private final AtomicInteger created = new AtomicInteger();

	private ObjectPool<StringBuilder> pool(int size, boolean blocking) {
		return new ObjectPool<StringBuilder>(size, blocking) {
			protected StringBuilder newObject() {
				return new StringBuilder("#" + created.incrementAndGet());
			}
		};
	}

	@Test
	public void nonBlockingPoolCreatesWhenEmptyAndDropsExtras() {
		ObjectPool<StringBuilder> pool = pool(1, false);
		StringBuilder pooled = pool.acquire();
		assertEquals("#1", pooled.toString());
		assertEquals("#2", pool.acquire().toString());
		pool.release(pooled);
		// The single slot already holds the first object, so this extra one is discarded: the next
		// acquire returns the first object and the one after creates "#3".
		pool.release(new StringBuilder("extra"));
		assertSame(pooled, pool.acquire());
		assertEquals("#3", pool.acquire().toString());
	}

	@Test
	public void blockingPoolWaitsForRelease() throws Exception {
		ObjectPool<StringBuilder> pool = pool(1, true);
		StringBuilder pooled = pool.acquire();
		BlockingQueue<StringBuilder> got = new ArrayBlockingQueue<StringBuilder>(1);
		Thread waiter = new Thread(() -> got.add(pool.acquire()));
		waiter.start();
		// A 200 ms poll that returns nothing shows the waiter is still blocked while the only
		// object is checked out.
		assertNull(got.poll(200, TimeUnit.MILLISECONDS));
		pool.release(pooled);
		assertSame(pooled, got.poll(5, TimeUnit.SECONDS));
		// The object is back in its one slot, so releasing another into the full blocking pool
		// must throw IllegalStateException.
		pool.release(pooled);
		try {
			pool.release(new StringBuilder());
			fail();
		} catch (IllegalStateException full) {
		}
		// Only one object was ever created, so the waiting thread was handed the released object
		// rather than a new one.
		assertEquals(1, created.get());
	}

	@Test
	public void sizeZeroNonBlockingDisablesPooling() {
		ObjectPool<StringBuilder> pool = pool(0, false);
		StringBuilder first = pool.acquire();
		pool.release(first);
		// With size zero, release keeps nothing and the next acquire creates "#2".
		assertNotSame(first, pool.acquire());
		assertEquals(2, created.get());
	}
}
