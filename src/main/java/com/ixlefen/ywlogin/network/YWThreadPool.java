/*
 * Lazily creates and caches two fixed-size executors by index: pool 0 has four threads, pool 1 has
 * one, and any other index falls back to pool 0. Nothing here ever shuts an executor down.
 */
package com.ixlefen.ywlogin.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Background pools of the sign-in SDK; pool 0 runs the network requests. */
public class YWThreadPool {

    private static final YWThreadPool[] pools = new YWThreadPool[2];

    private final ExecutorService executor;

    private YWThreadPool(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    public static synchronized YWThreadPool getInstance(int index) {
        if (index < 0 || index >= pools.length) {
            index = 0;
        }
        if (pools[index] == null) {
            pools[index] = new YWThreadPool(index == 0 ? 4 : 1);
        }
        return pools[index];
    }

    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }
}
