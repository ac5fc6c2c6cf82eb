package com.bt.platform.utils.collections;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map implementation with <strong>soft values</strong>, backed by a
 * {@code ConcurrentHashMap}. Recently read values are additionally kept in a
 * bounded list of hard references so they are not collected right away.
 * Collected values are removed from the map when the {@code ReferenceQueue}
 * is processed on put, remove, clear and size.
 */
public class SoftConcurrentHashMap<K,V> extends AbstractMap<K,V> {

    /**
     * Values are wrapped in SoftValue so the collector may reclaim them under memory pressure; the
     * key then maps to a cleared reference until processQueue or get removes it.
     */
    private final Map<K, SoftValue<V>> hash;
	/**
	 * Maximum length of hardCache; 0 or less disables the hard list.
	 */
	private final int hardSize;
    /**
     * Guarded by synchronizing on itself, since LinkedList is not thread safe.
     */
    private final LinkedList hardCache = new LinkedList();
    private final ReferenceQueue queue = new ReferenceQueue();
    private static final int DEFAULT_HARD_SIZE = 100;

    public SoftConcurrentHashMap() {
    	// Passes 100 as the initial capacity, so the map gets capacity 100 and hardSize 100.
    	this(DEFAULT_HARD_SIZE);
    }
    
    public SoftConcurrentHashMap(int initialCapacity) {
    	this(initialCapacity, DEFAULT_HARD_SIZE);
    }
    
    public SoftConcurrentHashMap(int initialCapacity, int hardSize) {
    	this.hardSize = hardSize;
    	// A non-positive capacity falls back to the ConcurrentHashMap default.
    	if(initialCapacity > 0) {
    		hash = new ConcurrentHashMap<K, SoftValue<V>>(initialCapacity);
    	}
    	else {
    		hash = new ConcurrentHashMap<K, SoftValue<V>>();
    	}
    }

    public V get(Object key) {
        V result =null;
        // We get the SoftReference represented by that key
        SoftValue<V> softRef = hash.get(key);
        if (softRef != null) {
            // From the SoftReference we get the value, which is
            // null if it has been garbage collected
            result = softRef.get();
            if (result == null) {
                // If the value has been garbage collected, remove the
                // entry from the hash; the result stays null
               	hash.remove(key, softRef);
            } else {
              // We now add this object to the beginning of the hard
              // reference list. One reference can occur more than
              // once, duplicates are not searched for and removed.
            	
            	if(hardSize > 0) {
	                // Readers may push concurrently. The list holds at most hardSize references:
	                // with 100, the 101st read evicts the oldest.
	                synchronized (hardCache) {
	            	    hardCache.addFirst(result);
	                    if (hardCache.size() > hardSize) {
	                        // Remove the last entry if list longer than hardSize
	                    	hardCache.removeLast();
	                    }
	                }
            	}
            }
        }
        return result;
    }

    // We define our own subclass of SoftReference which contains not only the value but also the key to make it easier to find the entry in the HashMap after it's been garbage collected.
    private static final class SoftValue<V> extends SoftReference<V> {
        /**
         * Kept so processQueue can find the map entry after the value is collected.
         */
        private final Object key; 
        /**
         * @param referent
         * @param key
         * @param q
         */
        private SoftValue(V referent, Object key, ReferenceQueue<? super V> q) {
            super(referent, q);
            this.key = key;
        }
    }

    

    /** Here we go through the ReferenceQueue and remove garbage
        collected SoftValue objects from the HashMap by looking them
        up using the SoftValue.key data member. */
	private void processQueue() {
        SoftValue sv;
        while ((sv = (SoftValue) queue.poll()) != null) {
            hash.remove(sv.key, sv); // we can access private data! Only while the key still maps to sv.
        }
    }

    public V put(K key, V value) {
        processQueue(); // throw out garbage collected values first
        SoftValue<V> v = hash.put(key, new SoftValue<V>(value, key, queue));
        // The previous value may already be reclaimed, so null means either no prior mapping or a
        // collected one.
        return v != null ? v.get() : null;
    }

    public V remove(Object key) {
        processQueue(); // throw out garbage collected values first
        SoftValue<V> v = hash.remove(key);
        return v != null ? v.get() : null;
    }


    public void clear() {
    	synchronized (hardCache) {
    		// Cleared first so its strong references stop pinning values.
    		hardCache.clear();
    	}
        processQueue(); // throw out garbage collected values
        hash.clear();
    }

    public int size() {
        processQueue(); // throw out garbage collected values first
        return hash.size();
    }

    public Set<Entry<K,V>> entrySet() {
        // Entry view is not supported
        throw new UnsupportedOperationException();
    }
}
