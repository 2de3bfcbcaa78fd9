/*
 * A process-wide singleton that wraps each ReaderTask in a FutureTask on the executor picked by
 * its type. It tracks work that can still be cancelled in two maps: mRunning holds submitted tasks
 * until they finish, and mDelayed holds tasks waiting on the main-thread handler. Delayed tasks
 * re-enter through addTask when their time comes. removeTask clears both maps and sets the task's
 * cancel flag, which queued work checks before running.
 */
package com.ixlefen.component.task;

import android.os.Handler;
import android.os.Looper;

import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ReaderTasks on executors chosen by their type: short work on a small pool, long and net work
 * on larger pools, file IO, database and statistics work each on one thread (so they keep order).
 */
public class ReaderTaskHandler {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ReaderTaskHandler sInstance;

    private final ExecutorService mShort = Executors.newFixedThreadPool(4, factory("reader-short"));
    private final ExecutorService mLong = Executors.newCachedThreadPool(factory("reader-long"));
    private final ExecutorService mNet = Executors.newFixedThreadPool(6, factory("reader-net"));
    private final ExecutorService mIO = Executors.newSingleThreadExecutor(factory("reader-io"));
    private final ExecutorService mDB = Executors.newSingleThreadExecutor(factory("reader-db"));
    private final ExecutorService mStat = Executors.newSingleThreadExecutor(factory("reader-stat"));
    private final Handler mDelayHandler = new Handler(Looper.getMainLooper());
    private final Map<ReaderTask, Future<?>> mRunning = new ConcurrentHashMap<>();
    private final Map<ReaderTask, Runnable> mDelayed = new ConcurrentHashMap<>();

    public static ReaderTaskHandler getInstance() {
        if (sInstance == null) {
            synchronized (ReaderTaskHandler.class) {
                if (sInstance == null) {
                    sInstance = new ReaderTaskHandler();
                }
            }
        }
        return sInstance;
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive; thread names are numbered per pool, such
            // as reader-net-1 and reader-net-2.
            t.setDaemon(true);
            return t;
        };
    }

    private ExecutorService executorOf(ReaderTask task) {
        switch (task.getTaskExecutorType()) {
            case ReaderTask.TYPE_LONG: return mLong;
            case ReaderTask.TYPE_IO: return mIO;
            case ReaderTask.TYPE_DB: return mDB;
            case ReaderTask.TYPE_NET: return mNet;
            case ReaderTask.TYPE_STAT: return mStat;
            // TYPE_SHORT and any unknown type land on the short pool.
            default: return mShort;
        }
    }

    public boolean addTask(final ReaderTask task) {
        if (task == null) {
            return false;
        }
        FutureTask<Void> f = new FutureTask<Void>(() -> {
            try {
                // Skips a task cancelled while it waited in the queue. The finally clears the
                // entry even when run throws; FutureTask keeps that exception instead of passing
                // it on.
                if (!task.isCancelled()) {
                    task.run();
                }
            } finally {
                mRunning.remove(task);
            }
        }, null);
        // The entry is added before execute, so a task that finishes at once removes an entry that
        // already exists.
        mRunning.put(task, f);
        executorOf(task).execute(f);
        return true;
    }

    public boolean addTask(final ReaderTask task, long delayMillis) {
        if (task == null) {
            return false;
        }
        if (delayMillis <= 0) {
            return addTask(task);
        }
        Runnable r = () -> {
            // Leaves mDelayed before handing over, so from then on removeTask finds the task in
            // mRunning.
            mDelayed.remove(task);
            addTask(task);
        };
        mDelayed.put(task, r);
        // Only the wait runs on the main looper; the task itself still runs on its executor.
        mDelayHandler.postDelayed(r, delayMillis);
        return true;
    }

    /** Runs a plain block as a short task. */
    public void runTask(Runnable runnable) {
        addTask(new ReaderShortTask(runnable));
    }

    /** Cancels a waiting or delayed task and interrupts it when it runs already. */
    public void removeTask(ReaderTask task) {
        if (task == null) {
            return;
        }
        // The flag is set first, so a delayed runnable that has already fired, or a queued
        // FutureTask, still skips the task.
        task.cancel();
        Runnable r = mDelayed.remove(task);
        if (r != null) {
            mDelayHandler.removeCallbacks(r);
        }
        Future<?> f = mRunning.remove(task);
        if (f != null) {
            // cancel(true) interrupts a running thread; the task stops only if its code reacts to
            // interruption.
            f.cancel(true);
        }
    }
}
