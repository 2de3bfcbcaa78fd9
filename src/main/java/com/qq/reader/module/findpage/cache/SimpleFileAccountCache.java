/*
 * Keeps one shared, lazily built string cache stored through a DiskCache under
 * Constant.ACCOUNT_CACHE_PATH. getInstance creates it with double-checked locking, and the
 * constructor builds the disk cache. readContent and writeContent, each synchronized on the
 * instance, map keys to cached files and text. onAccountSwitch clears the shared reference so the
 * next getInstance builds a fresh object over the account path.
 */
package com.qq.reader.module.findpage.cache;

import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.imageloader.cache.disc.DiskCache;
import com.qq.reader.common.imageloader.cache.disc.naming.DefaultConfigurationFactory;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.sns.fansclub.loader.DailyTaskDataCache;
import com.xx.reader.ReaderApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class SimpleFileAccountCache extends BaseAccountSwitch {
    /**
     * volatile lets the unlocked first check see a fully constructed object published by another
     * thread.
     */
    private static volatile SimpleFileAccountCache instance;
    /**
     * Null when creation in initCache threw IOException; reads then return null and writes fail
     * inside their catch.
     */
    private DiskCache diskCache;

    private SimpleFileAccountCache() {
        initCache();
    }

    private File getCacheFile(String key) {
        return this.diskCache == null ? null : this.diskCache.get(key);
    }

    public static SimpleFileAccountCache getInstance() {
        SimpleFileAccountCache result = instance;
        if (result == null) {
            // Locks DailyTaskDataCache.class, the same monitor SimpleFileCache uses, so creation
            // and reset in both classes serialize on one lock.
            synchronized (DailyTaskDataCache.class) {
                result = instance;
                // Second check under the lock: of two threads that both saw null, only the first
                // builds an instance.
                if (result == null) {
                    result = new SimpleFileAccountCache();
                    instance = result;
                }
            }
        }
        return result;
    }

    private void initCache() {
        File file = new File(Constant.ACCOUNT_CACHE_PATH);
        try {
            this.diskCache = DefaultConfigurationFactory.a(ReaderApplication.getApplicationImp(), DefaultConfigurationFactory.b(), 2097152L, 100, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Drops the shared instance when the account switches.
    @Override
    public void onAccountSwitch() {
        synchronized (DailyTaskDataCache.class) {
            // Callers still holding the old object keep using it and its disk cache; only later
            // getInstance calls get a new one.
            instance = null;
        }
    }

    /**
     * Returns null when the entry has no file, there is no disk cache or reading fails. Bytes are
     * decoded as UTF-8.
     */
    public synchronized String readContent(String key) {
        File file = getCacheFile(key);
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Buffer length comes from available(); for a 3-byte file holding abc it is 3 and the
            // result is "abc".
            byte[] bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            return EncodingUtils.getString(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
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
            this.diskCache.a(key, new ByteArrayInputStream(content.getBytes()), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
