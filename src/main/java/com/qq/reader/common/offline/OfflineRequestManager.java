package com.qq.reader.common.offline;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the handler of each open web page, under the page's key, so that answers of its requests
 * (message 90004 with an OfflineRequestInfo) reach it.
 */
public class OfflineRequestManager {
    private static volatile OfflineRequestManager instance;
    private final Context context;
    private final ConcurrentHashMap<String, Handler> handlers = new ConcurrentHashMap<>();

    private OfflineRequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static OfflineRequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OfflineRequestManager.class) {
                if (instance == null) {
                    instance = new OfflineRequestManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A second handler under the same key replaces the first; a null handler or key is ignored.
     */
    public void registerHandler(Handler handler, String key) {
        if (handler != null && key != null) {
            handlers.put(key, handler);
        }
    }

    public void unregisterHandler(String key) {
        if (key != null) {
            handlers.remove(key);
        }
    }
}
