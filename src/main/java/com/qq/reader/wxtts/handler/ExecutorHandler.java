/*
 * Runs background tasks on one lazily built, fixed-size thread pool shared through a singleton,
 * and keeps the Futures of submitted tasks so they can all be cancelled at once. submit ensures
 * the pool exists, submits the task, records its Future and hands that Future to the task.
 * afterExecute drops the Future when the task finishes. shutdownPools discards the pool, and the
 * next submit builds a new one.
 */
package com.qq.reader.wxtts.handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.util.AbsRunnable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHandler {
    private final static int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Volatile so submit, from any thread, reads the pool that ensureThreadPool or shutdownPools
     * last set.
     */
    private volatile ExecutorService threadPool;
    private ExecutorService backupPool;

    /**
     * Copy-on-write so cancelAll can walk the list while worker threads remove finished entries.
     */
    private final List<Future> futures = new CopyOnWriteArrayList<>();

    public static ExecutorHandler getInstance() {
        return InnerClass.instance;
    }

    private static class InnerClass {
        private final static ExecutorHandler instance = new ExecutorHandler();
    }

    private synchronized void ensureThreadPool() {
        if (threadPool == null) {
            // Example: 4 processors give max(6, 9) = 9 threads and 2 processors give 6; core and
            // maximum size are equal, so the pool never grows past that.
            int poolSize = Math.max(6, 2 * cpuCount + 1);
            threadPool = new ThreadPoolExecutor(
                    poolSize, poolSize,
                    4L, TimeUnit.MINUTES,
                    new LinkedBlockingDeque<>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            Thread th = new Thread(r);
                            th.setName("yw_tts_th_pools");
                            if (th.isDaemon()) {
                                th.setDaemon(false);
                            }
                            th.setPriority(Thread.NORM_PRIORITY);
                            return th;
                        }
                    },
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            // A rejected task is only logged and does not run.
                            if (executor != null) {
                                Log.error("ExecutorHandler", "thread pool is rejected " + executor);
                            }
                        }
                    }) {
                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    super.afterExecute(r, t);
                    // Tasks from submit arrive wrapped in a FutureTask, which is itself a Future,
                    // so they are removed by this branch.
                    if (r instanceof Future) {
                        futures.remove(r);
                    } else if (r instanceof AbsRunnable) {
                        Future tempFuture = ((AbsRunnable) r).getFuture();
                        if (tempFuture != null) {
                            futures.remove(tempFuture);
                        }
                    }
                }
            };
        }
    }

    public void shutdownPools() {
        if (threadPool != null) {
            // shutdownNow interrupts running tasks and drops queued ones; Futures of dropped tasks
            // stay in the list until cancelAll clears it.
            threadPool.shutdownNow();
        }
        threadPool = null;

        if (backupPool != null) {
            backupPool.shutdownNow();
        }
        backupPool = null;
    }

    public void cancelAll() {
        for (int i = 0; i < futures.size(); i++) {
            Future f = futures.get(i);
            // cancel(true) interrupts a running task; finished or already cancelled Futures are
            // skipped.
            if (f != null && !f.isDone() && !f.isCancelled()) {
                f.cancel(true);
            }
        }

        futures.clear();
    }

    @Nullable
    public Future submit(AbsRunnable runnable) {
        ensureThreadPool();

        ExecutorService pool = threadPool;
        Future tempFuture = null;
        if (pool != null) {
            tempFuture = pool.submit(runnable);
            // A short task may finish, and pass afterExecute, before the add, so a Future that is
            // already done is removed again to keep the list holding pending work.
            if (tempFuture != null) {
                futures.add(tempFuture);
                if (tempFuture.isDone()) {
                    futures.remove(tempFuture);
                }
                // Gives the task its own Future.
                runnable.setFuture(tempFuture);
            }
        }
        return tempFuture;
    }

    private ExecutorHandler() {
        // Builds the pool once at creation; ensureThreadPool rebuilds it later only after
        // shutdownPools has cleared it.
        ensureThreadPool();
    }
}
