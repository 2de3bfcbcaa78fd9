package com.qq.reader.common.db.handle;

/**
 * Marks a screen that the book loader reports its database work to (set through setDbCallback).
 */
public interface DbCallback {
}
