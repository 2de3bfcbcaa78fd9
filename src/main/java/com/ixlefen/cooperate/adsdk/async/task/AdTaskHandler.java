/*
 * Runs ad SDK tasks on one shared pool of at most four worker threads, created lazily and only
 * once through double-checked locking in getInstance. Waiting tasks sit in a
 * PriorityBlockingQueue, so queued AdTask instances are taken in the order their compareTo
 * defines, with the highest priority first. Idle threads, core ones included, end after 300
 * seconds. Threads come from DefaultThreadFactory, which names them from a prefix, a pool number
 * and a thread number, and makes them non-daemon.
 */
package com.ixlefen.cooperate.adsdk.async.task;

import com.ixlefen.cooperate.adsdk.async.task.basic.AdTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AdTaskHandler {

    /**
     * Volatile, so a thread that passes the unlocked null check never sees a partly constructed
     * handler.
     */
    private static volatile AdTaskHandler instance;

    private ThreadPoolExecutor executor;

    private AdTaskHandler() {
        executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIMEOUT_SECONDS,
                TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(),
                createThreadFactory(Thread.NORM_PRIORITY, "YWAD-")
        );
        // Lets even core threads exit after the keep-alive, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 限制 SDK 线程数为 4
     */
    private static final int CORE_POOL_SIZE = 2 * 2;
    /**
     * Equal to the core size, and the priority queue is unbounded, so the pool never grows past
     * four and extra tasks only queue.
     */
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE;
    private static final int KEEP_ALIVE_TIMEOUT_SECONDS = 300;

    public static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
        return new DefaultThreadFactory(threadPriority, threadNamePrefix);
    }

    public static AdTaskHandler getInstance() {
        if (instance == null) {
            synchronized (AdTaskHandler.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and entering the block.
                if (instance == null) {
                    instance = new AdTaskHandler();
                }
            }
        }
        return instance;
    }


    /**
     * 执行任务
     */
    public void execute(AdTask task) {
        executor.execute(task);
    }


    private static class DefaultThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        DefaultThreadFactory(int priority, String namePrefix) {
            this.priority = priority;
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // poolNumber is static and shared by every factory. For example, the first factory
            // with prefix "YWAD-" names its threads "YWAD-1-thread-1", "YWAD-1-thread-2" and so
            // on.
            this.namePrefix = namePrefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // A new thread inherits daemon status from the thread that creates it, so this resets
            // it.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            t.setPriority(priority);
            return t;
        }
    }
}
