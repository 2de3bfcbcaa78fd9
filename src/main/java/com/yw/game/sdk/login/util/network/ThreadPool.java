/*
 * Hands out one shared cached thread pool. The pool is created on first use and created again if
 * the current one has been shut down; shutdown stops the current pool but keeps the reference.
 */
package com.yw.game.sdk.login.util.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static ExecutorService executor;

    private static final Object lock = new Object();

    private static ExecutorService obtainExecutor() {
        synchronized (lock) {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newCachedThreadPool();
            }
            return executor;
        }
    }

    public static ExecutorService getExecutor() {
        return obtainExecutor();
    }

    public static void shutdown() {
        if ((executor != null) && (!executor.isShutdown())) {
            executor.shutdown();
        }
    }
}
