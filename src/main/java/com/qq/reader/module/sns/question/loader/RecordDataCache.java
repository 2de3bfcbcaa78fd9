/*
 * Keeps recorded data in a size-limited disk cache under the audio cache directory, which the
 * constructor creates once. Callers build a key with buildCacheKey, store a stream under it with
 * saveStream, and later look up or delete the entry with getCachedFile and removeCacheEntry using
 * the same key.
 */
package com.qq.reader.module.sns.question.loader;

import com.qq.reader.common.imageloader.cache.disc.DiskCache;
import com.qq.reader.common.imageloader.cache.disc.naming.DefaultConfigurationFactory;
import com.qq.reader.common.imageloader.utils.IoUtils;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RecordDataCache {
    /**
     * Stays null if cache creation throws IOException; saveStream catches the resulting exception,
     * but getCachedFile and removeCacheEntry do not.
     */
    private DiskCache diskCache;

    public RecordDataCache() {
        initDiskCache();
    }

    private void initDiskCache() {
        File buildAwaitCacheDir = new File(Constant.audioCacheDir);
        try {
            // 50 MB cache, no file count limit
            this.diskCache = DefaultConfigurationFactory.createDiscCache(ReaderApplication.getApplicationImp(), DefaultConfigurationFactory.createFileNameGenerator(), 52428800L, 0, buildAwaitCacheDir.getAbsolutePath());
        } catch (IOException e) {
            // The failure is only printed, so the object is still built.
            e.printStackTrace();
        }
    }

    protected File getCachedFile(String key) {
        return this.diskCache.get(key);
    }

    // Falls back to the current time when no name is given
    protected String buildCacheKey(String name) {
        // Null and empty names both become a millisecond timestamp, so two such calls in the same
        // millisecond give the same key.
        if (name == null || name.length() == 0) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // The prefix is joined directly with the name, e.g. "rec1" becomes the temp audio cache
        // directory string followed by "rec1".
        return Constant.tempAudioCacheDir + name;
    }

    protected boolean removeCacheEntry(String key) {
        return this.diskCache.remove(key);
    }

    public void saveStream(String key, FileInputStream fileInputStream, IoUtils.CopyListener copyListener) {
        try {
            // Any exception, including one from a null cache, is printed and swallowed, so the
            // caller gets no sign that saving failed.
            this.diskCache.save(key, fileInputStream, copyListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
