package com.qq.reader.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap扩展， LRU算法
 */
public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;
	private static final float DEFAULT_LOAD_FACTOR = 0.75f;

	private final int maxCapacity;

	/**
	 * 构造函数
	 * @param maxCapacity 
	 */
	public LRULinkedHashMap(int maxCapacity) {
		// The true flag orders entries by access, so each get moves that entry to the tail.
		super(maxCapacity, DEFAULT_LOAD_FACTOR, true);
		this.maxCapacity = maxCapacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// This is checked after each insert. With max 2: put a, put b, get a, put c evicts b.
		return size() > maxCapacity;
	}
}
