/*
 * Tracks SDK initialization state in static fields and relays the outcome to a registered
 * callback. notifySuccess and notifyFailure wrap the result in a runnable that is handed to
 * ThreadUtil.b. When that runnable runs, it logs the elapsed time, updates initialized and
 * initializing, and then calls the callback if one is set.
 */
package com.ixlefen.cooperate.adsdk.core;

import com.ixlefen.cooperate.adsdk.InitCallback;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.util.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK内部初始化的实现
 */
public final class InitImp {

    /***
     * 是否成功初始化
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /***
     * 是否正在初始化
     */
    private static AtomicBoolean initializing = new AtomicBoolean(false);

    private static InitCallback callback;

    /**
     * Zero means no start time is known, and the log then prints unknown instead of a duration.
     */
    private static long startTime = 0L;

    /***
     * 初始化成功
     */
    static void notifySuccess() {
        postSuccess();
    }

    static void notifyFailure(com.ixlefen.cooperate.adsdk.model.Error error) {
        ThreadUtil.b(new InitFailRunnable(error));
    }

    private static void postSuccess() {
        ThreadUtil.b(new InitSuccessRunnable());
    }

    private static class InitSuccessRunnable implements Runnable {

        @Override
        public void run() {
            long duration = 0L;
            // For example, a start of 1000 and a current time of 1250 give a duration of 250,
            // logged as 250ms; a computed duration of exactly 0 is also logged as unknown.
            if (startTime != 0L) {
                duration = System.currentTimeMillis() - startTime;
            }
            AdLog.info("YWAD.InitImp",
                    "Init Success,duration:" + (duration == 0L ? "unknown" : String.valueOf(duration)) + "ms");
            //更新状态
            initialized.set(true);
            // Both outcomes clear initializing; only success leaves initialized true.
            initializing.set(false);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    private static class InitFailRunnable implements Runnable {

        private com.ixlefen.cooperate.adsdk.model.Error error;

        InitFailRunnable(com.ixlefen.cooperate.adsdk.model.Error error) {
            this.error = error;
        }

        @Override
        public void run() {
            long duration = 0L;
            if (startTime != 0L) {
                duration = System.currentTimeMillis() - startTime;
            }
            AdLog.info("YWAD.InitImp",
                    "Init Failed,duration:" + (duration == 0L ? "unknown" : String.valueOf(duration)) + "ms");
            //更新状态
            initialized.set(false);
            initializing.set(false);
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

}
