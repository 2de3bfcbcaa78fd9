/*
 * Reporting contract for card statistics: a key-value map, optionally with a duration.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import java.util.Map;

public interface OnCardStat {
	
	public void report(Map<String, String> args);

	public void reportWithDuration(Map<String, String> args, long duration);
}
