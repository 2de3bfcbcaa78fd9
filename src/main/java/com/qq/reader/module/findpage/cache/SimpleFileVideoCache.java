/*
 * Keeps video feed text in a DiskCache placed in the video folder under Constant.feedDataDir,
 * reached through one lazily created instance. Creation uses double-checked locking on this class,
 * a lock distinct from the topic and account caches' locks. Reads and writes synchronize on the
 * instance and move strings to and from per-key files. onAccountSwitch nulls the shared reference
 * so the next getInstance call rebuilds it.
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

public class SimpleFileVideoCache extends BaseAccountSwitch {
    private static volatile SimpleFileVideoCache instance;
    private DiskCache diskCache;

    private SimpleFileVideoCache() {
        initCache();
    }

    private File getCacheFile(String key) {
        return this.diskCache == null ? null : this.diskCache.get(key);
    }

    public static SimpleFileVideoCache getInstance() {
        SimpleFileVideoCache result = instance;
        if (result == null) {
            synchronized (SimpleFileVideoCache.class) {
                result = instance;
                // Rechecked under the lock so racing first callers end up sharing one instance.
                if (result == null) {
                    result = new SimpleFileVideoCache();
                    instance = result;
                }
            }
        }
        return result;
    }

    private void initCache() {
        File file = new File(Constant.feedDataDir + "/video");
        try {
            // A failed creation is only printed; the object is kept with a null diskCache, so
            // readContent returns null for any key.
            this.diskCache = DefaultConfigurationFactory.a(ReaderApplication.getApplicationImp(), DefaultConfigurationFactory.b(), 2097152L, 100, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Drops the shared instance when the account switches.
    @Override
    public void onAccountSwitch() {
        synchronized (SimpleFileVideoCache.class) {
            instance = null;
        }
    }

    /**
     * A missing file, a missing disk cache or any read error yields null.
     */
    public synchronized String readContent(String key) {
        File file = getCacheFile(key);
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // The array size comes from available() before reading; an empty file gives a
            // zero-length array and an empty string.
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
            // Failures, including the NullPointerException from a null diskCache or null content,
            // are printed and swallowed, so callers get no signal that nothing was stored.
            this.diskCache.a(key, new ByteArrayInputStream(content.getBytes()), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
