package com.lormero.sns.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Memory cache to cache frequently visited objects.
 */
public class MemoryCache {
	static class Pair {
		Object value; // cached object
		int visitCount = 0; // how many times it is accessed.
	}

	HashMap<Object, Pair> cache;// cache table, key could be any object.
	private final int maxSize; // maximum size of cache entries.

	public MemoryCache(int cacheSize) {
		maxSize = cacheSize;
		cache = new HashMap<Object, Pair>(cacheSize); // initialize hash
														// table.
	}

	/**
	 * query object from cache object hash table
	 * 
	 * @param key
	 *            key for identifying the object
	 * @return cached object
	 */
	public synchronized Object getCachedObject(Object key) {
		Pair rst = cache.get(key);
		if (rst != null) {
			++rst.visitCount; // update visiting count for cache replacement
								// strategy.
			return rst.value;
		} else
			return null;
	}

	/**
	 * Add an object to the cache when it is newly downloaded
	 * 
	 * @param key
	 *            key for identifying the cached object
	 * @param value
	 *            object to be cached
	 */
	public synchronized void addCachedObject(Object key, Object value) {
		Pair v = cache.get(key);
		if (v != null) {
			v.value = value;
			++v.visitCount;
		} else {
			Pair newV = new Pair();
			newV.value = value;
			newV.visitCount = 1;
			if (cache.size() >= maxSize) { // if reach max size, discard the one
											// with
											// minimal touching number.
				Object minKey = null;
				int count = Integer.MAX_VALUE;
				Iterator<Object> keyIte = cache.keySet().iterator();
				while (keyIte.hasNext()) {
					Object key1 = keyIte.next();
					// Eviction scans every key, so each insert into a full cache costs time linear
					// in maxSize.
					int visitCount = cache.get(key1).visitCount;
					if (visitCount < count) {
						count = visitCount;
						minKey = key1;
					}
				}
				// With maxSize zero or below the map may be empty here, minKey stays null and
				// remove(null) does nothing, so the cache still grows by one per call.
				cache.remove(minKey);
				// The newcomer starts at the evicted minimum plus one, so it is not the first
				// victim of the next eviction while older entries sit at that minimum.
				newV.visitCount = count + 1;
				cache.put(key, newV);
				return;
			}
			cache.put(key, newV);
		}
	}

}
