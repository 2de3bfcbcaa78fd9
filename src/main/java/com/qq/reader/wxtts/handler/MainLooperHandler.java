/*
 * Singleton wrapper around an Android Handler, first bound to the main looper, used to run and
 * schedule work on that looper's thread. Each method does nothing while the handler is null,
 * except runOnMainThread and getMainThread, which fall back to the calling thread.
 */
package com.qq.reader.wxtts.handler;

import android.os.Handler;
import android.os.Looper;

import com.qq.reader.wxtts.log.Log;

public class MainLooperHandler {

    private Handler handler;

    private static class InstanceHolder {
        private static final MainLooperHandler instance = new MainLooperHandler();
    }

    public static MainLooperHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs r at once when already on the handler's thread, otherwise posts it; with no handler it
     * runs r on the calling thread, so the work is not dropped.
     */
    public void runOnMainThread(Runnable r) {
        boolean rs = getInstance() != null && handler != null;
        if (rs) {
            if (handler.getLooper().getThread() == Thread.currentThread()) {
                r.run();
            } else {
                MainLooperHandler.getInstance().post(r);
            }
        }
        if (!rs) {
            r.run();
        }
    }

    public Thread getMainThread() {
        if (handler != null) {
            return handler.getLooper().getThread();
        }
        // Without a handler, the caller's thread is reported as the main thread.
        return Thread.currentThread();
    }

    public void post(Runnable r) {
        if (handler != null && r != null) {
            handler.post(r);
        }
    }

    public void postAtFrontOfQueue(Runnable r) {
        if (handler != null) {
            handler.postAtFrontOfQueue(r);
        }
    }

    public void postDelayed(Runnable r, int delayMillis) {
        if (handler != null) {
            handler.postDelayed(r, delayMillis);
        }
    }

    public void removeAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void removeCallbacks(Runnable r) {
        if (handler != null) {
            handler.removeCallbacks(r);
        }
    }

    public void removeCallbacksAndMessages(Object token) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(token);
        }
    }

    /**
     * Pending callbacks on the old handler are cleared before the switch, so they do not run after
     * replacement; passing null turns the other methods into no-ops.
     */
    public void setHandler(Handler handler) {
        if (this.handler != null) {
            removeAll();
        }
        this.handler = handler;
    }

    private MainLooperHandler() {
        Log.debug("MainLooperHandler", " main Looper is " + Looper.getMainLooper());
        handler = new Handler(Looper.getMainLooper());
    }
}
