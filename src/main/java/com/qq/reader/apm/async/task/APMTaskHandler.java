/*
 * Runs ApmTask instances on one shared pool of four threads named yapm-1, yapm-2 and so on.
 * Waiting tasks sit in a priority queue, so when all four threads are busy the queued task with
 * the highest priority value runs next.
 */
package com.qq.reader.apm.async.task;

import com.qq.reader.apm.async.task.basic.ApmTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务Handler
 *
 * @Description:单例的execuotr,每次request交给这个单例去执行
 */
@SuppressWarnings("all")
public class APMTaskHandler {

    private static volatile APMTaskHandler instance;

    private final ThreadPoolExecutor executor;

    private APMTaskHandler() {
        // The queue is unbounded, so the pool never grows past its four core threads. Queued items
        // must be ApmTask so the queue can compare them.
        executor = new ThreadPoolExecutor(4, 4, 300, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new DefaultThreadFactory("yapm"));
        // 指定core线程是会被超时销毁
        executor.allowCoreThreadTimeOut(true);
    }

    public static APMTaskHandler getInstance() {
        if (instance == null) {
            synchronized (APMTaskHandler.class) {
                if (instance == null) {
                    instance = new APMTaskHandler();
                }
            }
        }

        return instance;
    }

    public void execute(ApmTask task) {
        executor.execute(task);
    }

    private static class DefaultThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix + "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadCounter.getAndIncrement());
            // A new thread inherits daemon status from the thread that creates it, so this forces
            // every pool thread to be non-daemon.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            return t;
        }
    }
}
