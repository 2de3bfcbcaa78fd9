/*
 * Final class with no members, so it cannot be subclassed.
 */
package com.qq.reader.common.utils;

public final class ArrayUtils {
}
