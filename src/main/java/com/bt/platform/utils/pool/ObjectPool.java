/*
 * Hands out reusable objects made by the subclass's newObject through one of three queues fixed at
 * construction. A blocking queue makes acquire wait for a released object. A non-blocking queue
 * creates a fresh object when empty and drops releases when full. A disabled queue always creates
 * and never keeps.
 */
package com.bt.platform.utils.pool;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * <p>
 * 描述: 一个simple的对象池实现. 可以在当前系统中快速减少对象创建次数，提高性能.
 * </p> 
 */
public abstract class ObjectPool<T> {
	private int poolSize;
	private boolean isBlocking;
	private PoolQueue<T> pool;
	private static final int DEFAULT_POOL_SIZE = 16;

	public ObjectPool() {
		this(DEFAULT_POOL_SIZE);
	}

	public ObjectPool(int poolSize) {
		this(poolSize, false);
	}

	public ObjectPool(int poolSize, boolean blocking) {
		this(poolSize, blocking, true);
	}

	public ObjectPool(int poolSize, boolean blocking, boolean createPool) {
		// Only a size of exactly 0 with non-blocking disables pooling, leaving poolSize at 0. A
		// size of 0 with blocking, or any negative size, falls back to 16; e.g. ObjectPool(-3)
		// pre-fills 16 objects.
		if (poolSize == 0 && !blocking) {
			// handle poolSize==0 && notBlocking means no pool
			pool = new DisabledPoolQueue();
		} else {
			this.poolSize = poolSize > 0 ? poolSize : DEFAULT_POOL_SIZE; 
			isBlocking = blocking;
			pool = blocking ? new BlockingPoolQueue(this.poolSize) : new NonBlockingPoolQueue(
					this.poolSize);
			// With createPool false the queue starts empty, so a blocking pool waits in acquire
			// until something is released.
			if (createPool)
				createPool();
		}
	}

	protected void createPool() {
		for (int i = 0; i < poolSize; i++)
			pool.add(newObject());
	}

	public T acquire() {
		return pool.poll();

	}

	public void release(T object) {
		// 这里当前池允许添加额外对象的，配置需要为非阻塞的
		pool.add(object);
	}

	/* ============ internal classes ============ */
	static interface PoolQueue<T> {
		public void add(T e);

		public T poll();
	}

	class BlockingPoolQueue implements PoolQueue<T> {
		private LinkedBlockingQueue<T> pool;

		BlockingPoolQueue(int poolSize) {
			pool = new LinkedBlockingQueue<T>(poolSize);
		}

		public void add(T e) {
			// LinkedBlockingQueue.add throws IllegalStateException once capacity is reached, so a
			// blocking pool accepts no more releases than its size.
			pool.add(e);
		}

		public T poll() {
			try {
				return pool.take();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException("Interrupted while waiting for a pooled object", e);
			}
		}
	}

	class NonBlockingPoolQueue implements PoolQueue<T> {
		private LinkedBlockingQueue<T> pool;

		NonBlockingPoolQueue(int poolSize) {
			pool = new LinkedBlockingQueue<T>(poolSize);
		}

		public void add(T e) {
			pool.offer(e);
		}

		public T poll() {
			T val = pool.poll();
			if (val == null)
				return newObject();
			return val;
		}
	}

	// If poolSize==0 && notBlocking means no pool
	final class DisabledPoolQueue implements PoolQueue<T> {
		public void add(T e) {

		}

		public T poll() {
			return newObject();
		}
	}

	protected abstract T newObject();

	public int getPoolSize() {
		return poolSize;
	}

	public boolean isBlocking() {
		return isBlocking;
	}

}
