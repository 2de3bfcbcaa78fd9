package com.qq.reader.common.imageloader.cache.disc;

import com.qq.reader.common.imageloader.utils.IoUtils.CopyListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files kept on disk under string keys (image loader's disc cache). {@code a} is the short name
 * of {@link #save} that some callers use.
 */
public interface DiskCache {

    /** The file kept under the key, or null when there is none. */
    File get(String key);

    /** Stores the stream's bytes under the key; false when the copy was stopped. */
    boolean save(String key, InputStream in, CopyListener listener) throws IOException;

    default boolean a(String key, InputStream in, CopyListener listener) throws IOException {
        return save(key, in, listener);
    }

    boolean remove(String key);

    File getDirectory();

    void clear();
}
