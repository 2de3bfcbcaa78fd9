package com.ixlefen.cooperate.adsdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs ad SDK work on the main thread.
 */
public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface RunOnUiThread {
        void onRun();
    }

    /** Runs at once when already on the main thread, else posts there. */
    public static void runOnUiThread(final RunOnUiThread r) {
        if (r == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.onRun();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    r.onRun();
                }
            });
        }
    }

    /** Runs the runnable on the main thread (at once when already there). */
    public static void b(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /** Posts to the main thread's queue, to run later. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
