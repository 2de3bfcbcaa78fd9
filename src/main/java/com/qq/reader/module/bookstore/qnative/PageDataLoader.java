package com.qq.reader.module.bookstore.qnative;

import android.content.Context;
import android.os.Handler;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Loads native pages: at once from the disk cache when it holds the page's URL, and in the
 * background (the page's data task) from the server; the cache is kept under the app's cache
 * directory, one file per page URL.
 */
public class PageDataLoader {
    private static final String TAG = "PageDataLoader";
    private static volatile PageDataLoader instance;

    private PageDataLoader() {
    }

    public static PageDataLoader getInstance() {
        if (instance == null) {
            synchronized (PageDataLoader.class) {
                if (instance == null) {
                    instance = new PageDataLoader();
                }
            }
        }
        return instance;
    }

    public boolean loadPage(Context context, NativeBasePage page, Handler handler, boolean refresh) {
        return loadPage(context, page, handler, refresh, 0);
    }

    /**
     * Fills the page from the cache when it can (and returns true), then starts the page's data
     * task when the page must come from the server: on refresh, without cache, or when expired.
     * The task reports to handler.
     */
    public boolean loadPage(Context context, NativeBasePage page, Handler handler, boolean refresh, int priority) {
        if (page == null) {
            return false;
        }
        boolean fromCache = false;
        if (!refresh && page.isFromServer()) {
            String json = readCacheData(page.getUrl());
            if (json != null) {
                try {
                    JSONObject obj = new JSONObject(json);
                    page.refreshJson(obj);
                    page.updateFromJson(obj);
                    fromCache = true;
                } catch (Exception e) {
                    Logger.e(TAG, "cache of " + page.getUrl() + " " + e);
                }
            }
        }
        if (fromCache && !page.isExpired()) {
            return true;
        }
        BaseNativeDataTask task = page.createDataTask();
        if (task != null) {
            task.setActivityHandler(handler);
            // The cache was read here already: the task goes to the server.
            task.setForceRefresh(refresh || fromCache);
            task.setPriority(priority);
            ReaderTaskHandler.getInstance().addTask(task);
        }
        return fromCache;
    }

    /** The cache file of the key, or null when there is none. */
    public File getCacheData(String key) {
        File file = cacheFile(key);
        return file != null && file.exists() ? file : null;
    }

    /** The cached text of the key, or null. */
    public String readCacheData(String key) {
        File file = getCacheData(key);
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e(TAG, "read " + e);
            return null;
        }
    }

    /** Writes the stream as the cache of the key, then runs onSaved (may be null). */
    public boolean saveCacheData(String key, InputStream in, Runnable onSaved) {
        File file = cacheFile(key);
        if (file == null || in == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Logger.e(TAG, "save " + e);
            tmp.delete();
            return false;
        }
        boolean ok = tmp.renameTo(file);
        if (ok && onSaved != null) {
            onSaved.run();
        }
        return ok;
    }

    private static File cacheFile(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            String name = new BigInteger(1, md.digest(key.getBytes(StandardCharsets.UTF_8))).toString(16);
            return new File(new File(ReaderApplication.getApplicationImp().getCacheDir(), "nativepage"), name);
        } catch (Exception e) {
            return null;
        }
    }
}
