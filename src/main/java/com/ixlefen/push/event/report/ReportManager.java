/*
 * Lazily creates one shared event thread. post, postDelayed and removeCallbacks use a
 * HandlerThread started in the constructor, while execute uses a separate single-thread executor.
 * Tasks on the two queues are therefore not ordered relative to each other.
 */
package com.ixlefen.push.event.report;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送 SDK 的事件线程：post/postDelayed 按顺序在同一后台线程上运行，execute 用于会阻塞的任务。
 */
public class ReportManager {

    /**
     * The volatile field and the double check in getInstance ensure that only one instance is
     * created, and with it only one HandlerThread and one executor.
     */
    private static volatile ReportManager sInstance;

    private final Handler handler;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ReportManager() {
        HandlerThread thread = new HandlerThread("yw-push-report");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static ReportManager getInstance() {
        if (sInstance == null) {
            synchronized (ReportManager.class) {
                if (sInstance == null) {
                    sInstance = new ReportManager();
                }
            }
        }
        return sInstance;
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Removes only tasks still waiting on the handler queue; it does not affect tasks given to
     * execute.
     */
    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}
