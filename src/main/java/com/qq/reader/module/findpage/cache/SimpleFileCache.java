/*
 * Offers one process-wide cache of text entries kept through a DiskCache under
 * Constant.SIMPLE_FILE_CACHE_PATH. It is not tied to account switching: once getInstance creates
 * it, the same object serves every later call. Reads return stored text decoded as UTF-8, and
 * writes pass the key and the string's bytes to the disk cache; both are synchronized on the
 * instance.
 */
package com.qq.reader.module.findpage.cache;

import com.qq.reader.common.define.Constant;
import com.qq.reader.common.imageloader.cache.disc.DiskCache;
import com.qq.reader.common.imageloader.cache.disc.naming.DefaultConfigurationFactory;
import com.qq.reader.module.sns.fansclub.loader.DailyTaskDataCache;
import com.xx.reader.ReaderApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class SimpleFileCache {
    private static volatile SimpleFileCache instance;
    private DiskCache diskCache;

    private SimpleFileCache() {
        initCache();
    }

    private File getCacheFile(String key) {
        return this.diskCache == null ? null : this.diskCache.get(key);
    }

    public static SimpleFileCache getInstance() {
        if (instance == null) {
            // Shares the DailyTaskDataCache.class monitor with SimpleFileAccountCache; the field
            // is read directly on both checks, and volatile keeps it visible across threads.
            synchronized (DailyTaskDataCache.class) {
                if (instance == null) {
                    instance = new SimpleFileCache();
                }
            }
        }
        return instance;
    }

    private void initCache() {
        File file = new File(Constant.SIMPLE_FILE_CACHE_PATH);
        try {
            // On IOException diskCache stays null, yet the instance is still stored, so every read
            // through it returns null.
            this.diskCache = DefaultConfigurationFactory.a(ReaderApplication.getApplicationImp(), DefaultConfigurationFactory.b(), 2097152L, 100, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null means no file for the key, no disk cache or a failed read.
     */
    public synchronized String readContent(String key) {
        File file = getCacheFile(key);
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            return EncodingUtils.getString(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed in finally so the stream is released whether decoding succeeded or threw;
            // close errors are only printed.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void writeContent(String key, String content) {
        try {
            // A null diskCache or null content throws NullPointerException here, which the catch
            // prints, leaving nothing written.
            this.diskCache.a(key, new ByteArrayInputStream(content.getBytes()), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
