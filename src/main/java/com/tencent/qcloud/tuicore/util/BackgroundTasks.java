/*
 * Runs work on the main thread through one process-wide Handler bound to the main looper.
 */
package com.tencent.qcloud.tuicore.util;

import android.os.Handler;
import android.os.Looper;

public class BackgroundTasks {
    private static final BackgroundTasks instance = new BackgroundTasks();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static BackgroundTasks getInstance() {
        return instance;
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread already, the work runs synchronously and finishes before this
        // returns; from any other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        // Returns false when the runnable could not be queued.
        return handler.postDelayed(r, delayMillis);
    }

    public Handler getHandler() {
        return handler;
    }
}
