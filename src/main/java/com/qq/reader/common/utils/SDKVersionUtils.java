/*
 * Holds no members; its private constructor blocks outside instantiation.
 */
package com.qq.reader.common.utils;

public class SDKVersionUtils {
    private SDKVersionUtils() {
    }
}
