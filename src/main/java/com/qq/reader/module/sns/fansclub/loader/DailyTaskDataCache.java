/*
 * Stores fan-club daily-task responses as strings in one process-wide disk cache under
 * Constant.DAILY_TASK_CACHE_PATH. getInstance lazily builds the single instance, and its
 * constructor opens the disk cache. write saves a string under a key, and read returns it decoded
 * as UTF-8, or null. If the cache cannot be created, reads return null and writes are dropped
 * after the exception is printed.
 */
package com.qq.reader.module.sns.fansclub.loader;

import com.qq.reader.common.imageloader.cache.disc.DiskCache;
import com.qq.reader.common.imageloader.cache.disc.naming.DefaultConfigurationFactory;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class DailyTaskDataCache {

    private DiskCache diskCache;
    private static volatile DailyTaskDataCache instance;

    private DailyTaskDataCache(){
        initCache();
    }

    private File getCacheFile(String key) {
        return diskCache == null ? null : diskCache.get(key);
    }

    public static DailyTaskDataCache getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance. The second check inside the lock stops two threads that both saw null
        // from creating two caches.
        if (instance == null) {
            synchronized (DailyTaskDataCache.class) {
                if (instance == null) {
                    instance = new DailyTaskDataCache();
                }
            }
        }
        return instance;
    }

    private void initCache() {
        File cachePath = new File(Constant.DAILY_TASK_CACHE_PATH);
        try {
            // Passes 2 * 1024 * 1024 (2,097,152) and 100 to the factory along with the directory.
            // On IOException the trace is printed and diskCache stays null, which getCacheFile
            // guards against and write's catch absorbs.
            diskCache = DefaultConfigurationFactory.createDiscCache(ReaderApplication.getApplicationImp(), DefaultConfigurationFactory.createFileNameGenerator(), 2 * 1024 * 1024L, 100, cachePath.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String read(String cacheName) {
        File cacheFile = getCacheFile(cacheName);
        String result = null;
        // Returns null when the cache is unavailable, the key has no entry, or the file no longer
        // exists on disk.
        if(cacheFile != null && cacheFile.exists()){
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(cacheFile);
                int length = fs.available();
                byte[] buff = new byte[length];
                fs.read(buff);
                // Bytes are decoded as UTF-8. Any exception while opening or reading leaves result
                // null, and the stream is closed in finally either way.
                result = EncodingUtils.getString(buff, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public void write(String cacheName, String response) {
        try {
            // A null response or a null diskCache throws inside this try and is only printed, so
            // nothing is saved and the caller gets no signal.
            ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
            diskCache.save(cacheName, is, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
