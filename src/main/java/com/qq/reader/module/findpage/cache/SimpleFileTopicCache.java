/*
 * Holds topic text in a DiskCache rooted at the topic folder under Constant.feedDataDir, behind
 * one shared instance. getInstance builds it lazily with double-checked locking on this class's
 * own monitor. readContent and writeContent, synchronized on the instance, read a key's file back
 * as UTF-8 text or store a string for a key. An account switch clears the shared reference so the
 * following getInstance rebuilds the cache.
 */
package com.qq.reader.module.findpage.cache;

import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.imageloader.cache.disc.DiskCache;
import com.qq.reader.common.imageloader.cache.disc.naming.DefaultConfigurationFactory;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.xx.reader.ReaderApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class SimpleFileTopicCache extends BaseAccountSwitch {
    private static volatile SimpleFileTopicCache instance;
    private DiskCache diskCache;

    private SimpleFileTopicCache() {
        initCache();
    }

    private File getCacheFile(String key) {
        return this.diskCache == null ? null : this.diskCache.get(key);
    }

    public static SimpleFileTopicCache getInstance() {
        // Local copy keeps the common path to one volatile read once the instance exists.
        SimpleFileTopicCache result = instance;
        if (result == null) {
            synchronized (SimpleFileTopicCache.class) {
                result = instance;
                if (result == null) {
                    result = new SimpleFileTopicCache();
                    instance = result;
                }
            }
        }
        return result;
    }

    private void initCache() {
        // If feedDataDir is /data/feed the cache lives in /data/feed/topic; getAbsolutePath
        // resolves a relative value against the working directory.
        File file = new File(Constant.feedDataDir + "/topic");
        try {
            this.diskCache = DefaultConfigurationFactory.a(ReaderApplication.getApplicationImp(), DefaultConfigurationFactory.b(), 2097152L, 100, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Drops the shared instance when the account switches.
    @Override
    public void onAccountSwitch() {
        synchronized (SimpleFileTopicCache.class) {
            // Readers already holding the old object are unaffected, and the directory is not
            // cleared here.
            instance = null;
        }
    }

    public synchronized String readContent(String key) {
        File file = getCacheFile(key);
        // A missing disk cache, a key with no file, or a file deleted since lookup all return null
        // before any stream opens.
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
