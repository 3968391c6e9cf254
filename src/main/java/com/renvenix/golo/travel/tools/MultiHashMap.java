/*
 * Multimap built on a HashMap of ArrayLists. put appends, so duplicates and insertion order are
 * kept per key. The removal methods drop a key once its list becomes empty. get hands out the live
 * list, so changes through it bypass that cleanup.
 */
package com.renvenix.golo.travel.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 一个key对应多个value的map. put追加到key的列表中, 列表为空时key被删除
 */
public class MultiHashMap<K, V> {

	private final HashMap<K, ArrayList<V>> map = new HashMap<K, ArrayList<V>>();

	/**
	 * 返回key对应的列表, 没有时返回null
	 */
	public ArrayList<V> get(Object key) {
		return map.get(key);
	}

	/**
	 * 将value追加到key的列表
	 */
	public void put(K key, V value) {
		ArrayList<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		list.add(value);
	}

	/**
	 * 删除key及其全部value
	 */
	public ArrayList<V> remove(Object key) {
		return map.remove(key);
	}

	/**
	 * 从key的列表中删除value
	 */
	public boolean remove(Object key, Object value) {
		ArrayList<V> list = map.get(key);
		if (list == null) {
			return false;
		}
		// ArrayList.remove drops only the first equal element: [a, a] minus a leaves [a] and the
		// key stays.
		boolean removed = list.remove(value);
		if (list.isEmpty()) {
			map.remove(key);
		}
		return removed;
	}

	/**
	 * 从所有key的列表中删除value
	 */
	public void removeValue(Object value) {
		Iterator<ArrayList<V>> it = map.values().iterator();
		while (it.hasNext()) {
			ArrayList<V> list = it.next();
			// Repeats until no equal element is left, so every occurrence is removed, unlike
			// remove(key, value).
			while (list.remove(value)) {
			}
			if (list.isEmpty()) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the values.
				it.remove();
			}
		}
	}

	/**
	 * key的个数
	 */
	public int size() {
		// Counts keys, not stored values.
		return map.size();
	}

	public void clear() {
		map.clear();
	}
}
