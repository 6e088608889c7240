/*
 * Holds at most maxSize entries in an access-ordered map under the instance lock; once a put
 * pushes the size past the limit, the entry least recently read or written is dropped.
 */
package app.album.detail;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  最大容量的LruCache, 超过容量后会自动移除LRU(Least Recently Used)的元素
 */
public class BoundedLruCache<K, V> {
	private LinkedHashMap<K, V> map;
	private int maxSize = 0;
	
	// note at least this must be 1
	public BoundedLruCache(final int maxSize) {
	    this.maxSize = maxSize;
	    // Initial capacity is sized so the 0.75 load factor never forces a rehash: maxSize 10
	    // gives ceil(13.33) + 1 = 15.
	    int size = (int) Math.ceil(maxSize / 0.75f) + 1;
		map = new LinkedHashMap<K, V>(size, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > BoundedLruCache.this.maxSize;
			}
		};
	}
	
	public synchronized void remove(K key) {
		map.remove(key);
	}

	public synchronized V get(K key) {
        return map.get(key);
	}
	
	public synchronized void put(K key, V value) {
        map.put(key, value);
	}
	
	public synchronized void clear() {
        map.clear();
	}
}
