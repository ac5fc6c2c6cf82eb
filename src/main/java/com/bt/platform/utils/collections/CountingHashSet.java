/*
 * Multiset backed by a HashMap from each element to its occurrence count. add increments the
 * count, and remove decrements it, dropping the element when it reaches zero. size, iteration and
 * contains see each distinct element once. removeAll and the removeCompletely methods discard an
 * element whatever its count.
 */
package com.bt.platform.utils.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CountingHashSet<E> extends AbstractSet<E> {
	
	//TODO: Need to make thread safe
	private HashMap<E, Integer> countMap = new HashMap<E, Integer>();

	@Override
	public boolean add(E element) {
		
		// For example, adding "a" twice stores 1 and then 2; add always reports a change.
		int curCnt = 0;
		if (countMap.containsKey(element))
			curCnt = countMap.get(element);
		curCnt++;
		
		countMap.put(element, curCnt);
		
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		for (E element : collection)
			add(element);
		
		return true;
	}

	@Override
	public void clear() {
		countMap.clear();
	}

	@Override
	public boolean contains(Object element) {
		return countMap.containsKey(element);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return countMap.keySet().containsAll(collection);
	}

	@Override
	public boolean isEmpty() {
		return countMap.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		return countMap.keySet().iterator();
	}

	@Override
	public boolean remove(Object element) {
		
		// Defaulting to 1 routes an absent element to the removal branch, which returns false
		// since nothing was mapped.
		int curCnt = 1;
		if (countMap.containsKey(element))
			curCnt = countMap.get(element);
		
		// For example, a count of 2 becomes 1 and returns true, while a count of 1 removes the
		// key.
		if (curCnt > 1)
			countMap.put((E) element, curCnt - 1);
		else
			return countMap.remove(element) != null;
		
		return true;
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) {
		
		boolean changed = false;
		for (Object element : collection)
			changed = countMap.remove(element) != null || changed;
		
		return changed;
	}
	
	public boolean removeCompletely(Object element) {
		Integer el = countMap.remove(element);
		if(el == null) {
			return false;
		}
		else {
			return true;
		}
	}

	public boolean removeAllCompletely(Collection<?> collection) {
		boolean status = true;
		
		for (Object element : collection) {
			// removeCompletely runs before the &&, so every element is removed; the result is true
			// only if all of them were present.
			status = removeCompletely(element) && status;
		}
		
		return status;
	}
	
	public boolean retainAll(Collection<?> collection) {
		
		// Remove through the iterator to avoid a ConcurrentModificationException
		Iterator<E> it = countMap.keySet().iterator();
		while (it.hasNext())
			if (!collection.contains(it.next()))
				it.remove();
			
			
		// Counts of kept elements are unchanged, and the result is true even when nothing was
		// removed.
		return true;
	}

	@Override
	public int size() {
		return countMap.size();
	}
	
	/**
	 * Absent elements report 0.
	 */
	public int getCount(E element) {
		if (countMap.containsKey(element))
			return countMap.get(element);
		else
			return 0;
	}

}
