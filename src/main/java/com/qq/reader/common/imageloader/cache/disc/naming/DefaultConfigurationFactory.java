package com.qq.reader.common.imageloader.cache.disc.naming;

import android.content.Context;

import com.qq.reader.common.imageloader.cache.disc.DiskCache;
import com.qq.reader.common.imageloader.cache.disc.impl.ext.LruDiscCache;

import java.io.File;
import java.io.IOException;

/**
 * Builds the disc caches and file namers the app uses by default. {@code a} and {@code b} are the
 * short names of {@link #createDiscCache} and {@link #createFileNameGenerator}.
 */
public class DefaultConfigurationFactory {

    public static FileNameGenerator createFileNameGenerator() {
        return new HashCodeFileNameGenerator();
    }

    public static FileNameGenerator b() {
        return createFileNameGenerator();
    }

    /**
     * An LRU disc cache in the given directory (the app's cache dir when null), holding at most
     * maxSize bytes and maxCount files (0: no limit).
     */
    public static DiskCache createDiscCache(Context context, FileNameGenerator nameGenerator, long maxSize,
                                            int maxCount, String path) throws IOException {
        File dir = path != null ? new File(path) : new File(context.getCacheDir(), "uil-images");
        return new LruDiscCache(dir, nameGenerator, maxSize, maxCount);
    }

    public static DiskCache a(Context context, FileNameGenerator nameGenerator, long maxSize, int maxCount,
                              String path) throws IOException {
        return createDiscCache(context, nameGenerator, maxSize, maxCount, path);
    }
}
