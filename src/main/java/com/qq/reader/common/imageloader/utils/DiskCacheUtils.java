package com.qq.reader.common.imageloader.utils;

/**
 * Utility for disk cache.
 *
 */
public final class DiskCacheUtils {

    /**
     * Holds no state and cannot be instantiated.
     */
    private DiskCacheUtils() {
    }

}
