package com.qq.reader.module.bookstore.qnative.cache;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;
import com.xx.reader.ReaderApplication;

import java.io.File;

/**
 * The book store's native page data kept on disk by PageDataLoader (cache dir "nativepage"). When
 * the shelf changes (a book read online is added), the cached pages no longer show the right
 * state, so refresh() drops them and the pages load from the server the next time they open.
 */
public class NativeDataManager {

    private static final String CACHE_DIR = "nativepage";

    private static volatile NativeDataManager instance;

    private volatile long lastRefreshTime;

    public static NativeDataManager getInstance() {
        if (instance == null) {
            synchronized (NativeDataManager.class) {
                if (instance == null) {
                    instance = new NativeDataManager();
                }
            }
        }
        return instance;
    }

    /** Deletes the cached native pages on the IO thread. */
    public void refresh() {
        lastRefreshTime = System.currentTimeMillis();
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask(new Runnable() {
            @Override
            public void run() {
                File dir = new File(ReaderApplication.getApplicationImp().getCacheDir(), CACHE_DIR);
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    // a file written after the refresh started is kept
                    if (file.isFile() && file.lastModified() <= lastRefreshTime) {
                        file.delete();
                    }
                }
            }
        }));
    }
}
