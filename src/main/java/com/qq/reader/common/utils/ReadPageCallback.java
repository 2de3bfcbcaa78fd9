package com.qq.reader.common.utils;

/**
 * Marks the reading screen for the helpers that call back into it.
 */
public interface ReadPageCallback {
}
