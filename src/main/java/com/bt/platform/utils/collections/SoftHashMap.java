package com.bt.platform.utils.collections;

import com.bt.platform.utils.logger.Logger;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Map implementation with {@code soft values}, and synchronized for
 * concurrent access. Provides an optional hard-reference buffer to avoid
 * garbage collection of recently-referenced objects. This is an
 * <em>EXPERIMENTAL</em> implementation, and the interface and semantics are
 * subject to change. 
 */

public class SoftHashMap<K,V> implements Map<K,V> {
    private static Logger logger = Logger.getLogger(SoftHashMap.class); 

    private static final int DEFAULT_HARD_SIZE = 16; 
    
    /** The number of "hard" references to hold internally. */
    private int hardSize;
    
    /** The ReferenceQueue is polled by the thread to see what has been garbage collected. */
    private static ReferenceQueue<Object> queue = new ReferenceQueue<Object>();
    
    
    /**
     * One poller serves every instance because queue is static.
     */
    private static Thread refCleanupThread = new Thread( new ReferenceQueuePoller(), "SoftHashMap-ReferenceQueuePoller");
    /** The FIFO queue of hard references to recently read values, in order of first read,
     * keeping them from being garbage collected. */
    private ConcurrentLinkedQueue<Entry> hardRefQueue;
    /*
     * The internal map that holds the SoftReferences.*/
    private Map<K, V> backingMap;
    /** Keys whose values are currently held in hardRefQueue. */
    private Map<K, Integer> hardKeys;
    
    /*
     * Starts the daemon thread that cleans collected values out of the maps.
     */
    static {
        // Daemon, so the endless polling loop never keeps the JVM running.
        refCleanupThread.setDaemon(true);
        refCleanupThread.start();
    }
   
    /*
     * Constructor with default hardsize
     */
   
    public SoftHashMap(){
        // Delegates with initial capacity 8 and DEFAULT_HARD_SIZE 16.
        this(8); 
    }
   
    /**
    * Constructor with initial capacity, default hardsize
    * @param initialCapacity
    */

    public SoftHashMap(int initialCapacity){
    	this(null, initialCapacity, DEFAULT_HARD_SIZE);
    }
    
    /**
     * @param hardReferenceQueueSize
     * @param initialCapacity
     */
    public SoftHashMap(int initialCapacity, int hardReferenceQueueSize){
    	this(null, initialCapacity, hardReferenceQueueSize);
    }

    /**
    * Constructors: Pass in any implementation of Map, wrap it
    * a SoftHashMap adds a soft reference value on those keys/values.
    * @param map
    * @param hardReferenceQueueSize
    * @param initialCapacity
    */

    public SoftHashMap(Map<K, V> map, int initialCapacity, int hardReferenceQueueSize){
        if (map != null){
            // A caller-supplied map is used as is and shared, not copied. It must not already hold
            // plain values, or get's cast throws ClassCastException.
            this.backingMap = map; 
        }else{
        	this.backingMap = new ConcurrentHashMap<K, V>();
        }
         
        this.hardSize = hardReferenceQueueSize;
        // hardRefQueue and hardKeys exist only when hardSize > 0; get checks hardSize before
        // touching them.
        if (this.hardSize > 0){
        	this.hardRefQueue = new ConcurrentLinkedQueue<SoftHashMap.Entry>();
        	this.hardKeys = new ConcurrentHashMap<K, Integer>(DEFAULT_HARD_SIZE);
         } 
    }

    /**
     * Clear the queues, and the map itself
     */
    public void clear(){
    	backingMap.clear();
        if (hardRefQueue != null){
            hardRefQueue.clear(); 
        } 
        if(hardKeys != null) {
        	hardKeys.clear();
        }
    }

    public boolean containsKey(Object key){
        return backingMap.containsKey(key);
    }

    public boolean containsValue(Object val){
        // backingMap holds SoftValue wrappers, so the unwrapped values are searched.
        return values().contains(val);
    }

    public Set<java.util.Map.Entry<K, V>> entrySet(){
        // Entries expose SoftValue wrappers as values, not the stored V.
        return backingMap.entrySet();
    }

    /**
     * Retrieves the object that is stored as soft reference
     * @param key
     */

    @SuppressWarnings("unchecked")
    public V get(Object key) {
    	SoftValue<V> val = (SoftValue<V>)backingMap.get(key);
        if (val != null){
            V result = val.get(); 
            
            if (result != null){
                // Since we have a valid value retrieved, we add it to the hard reference queue, so it doesn't get garbage collected. 
                if ((hardSize > 0) && !hardKeys.containsKey(key)){
                	hardRefQueue.add(new Entry(key, result));
                	hardKeys.put((K)key, 0);
                    
                    // ConcurrentLinkedQueue.size walks the whole queue on every call.
                    if (hardRefQueue.size() > hardSize){
                        Entry entry = hardRefQueue.poll();
                        hardKeys.remove(entry.key);
                    } 
                } 
            } 
            return result; 
        } 
       
        return null;  
    } 
   

    public boolean isEmpty(){
        return backingMap.isEmpty();
    }

    public Set<K> keySet(){
        // Live key set of backingMap; keys may still map to collected values.
        return backingMap.keySet();
    }

    public synchronized V put(K key, V value){
    	// Every stored value is wrapped, so backingMap holds SoftValue objects cast to V.
    	// Synchronized like the poller, so it cannot remove this value in place of a stale one.
    	SoftValue<V> softVal = new SoftValue<V>(key, value, this, queue);
        SoftValue<V> oldVal = (SoftValue<V>)backingMap.put(key, (V)softVal);
        return oldVal != null ? oldVal.get() : null;
    }

    /**
     * Copy all key:value pairs to this map
     * @param map
     */
    public void putAll(Map<? extends K, ? extends V> map){
        if (map != null){
            for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

   
    @SuppressWarnings("unchecked")
    public V remove(Object key){
        // hardKeys and hardRefQueue are left untouched, so a removed value stays strongly
        // reachable until evicted from hardRefQueue.
        SoftValue<V> val = (SoftValue<V>)backingMap.remove(key);
        return val != null ? val.get() : null;
    }

    public int size(){
        return backingMap.size();
    }

    public Collection<V> values(){
    	// A copy of the values still held, unwrapped from their SoftValue objects.
    	Collection<V> values = new ArrayList<V>();
    	for (V softVal : backingMap.values()){
    		V value = ((SoftValue<V>)softVal).get();
    		if (value != null)
    			values.add(value);
    	}
    	return values;
    }

    // We define our own subclass of SoftReference that contains not only the value but also the key so that we can find them in our internal HashMap after they've been garbage collected.
    static class SoftValue<T> extends SoftReference<T> {
        private Object key;
		private SoftHashMap softMap;
        
        /**
         * The owning map lets the shared poller find which instance a collected value belongs to.
         */
        SoftValue(Object key, T value,SoftHashMap map, ReferenceQueue<? super T> q){
            super(value, q); 
            this.key = key;
            this.softMap = map;
        }
    }
    
    static class Entry{
    	private Object key;
    	private Object value;
    	Entry(Object key, Object value){
    		this.key = key;
    		this.value = value;
    	}
    }
    
    static class ReferenceQueuePoller  implements Runnable{
    	@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
    	public void run(){
    		try{
	    		while(true){
	    			// Blocks until a reference is enqueued; only interruption ends the loop.
	    			Reference ref = queue.remove();
	    			if(ref != null){
		    			SoftValue sf = (SoftValue)ref;
		    			if(sf != null){
			    			synchronized (sf.softMap){
			    				SoftValue sfVal = (SoftValue)sf.softMap.backingMap.get(sf.key);
			    				// Identity check: if the key was put again after this value was
			    				// queued, the newer SoftValue is kept.
			    				if(sf == sfVal)
			    					sf.softMap.backingMap.remove(sf.key);
			    			}
		    			}
		    		}
	    		} 
    		}catch(InterruptedException ier){
    			logger.error("SoftHashMap-ReferenceQueuePoller interrupted,exiting...");
    		}
    	}
    }
}
