/*
 * Holds an empty priority queue of runnables and a string-keyed map of runnables. Both are created
 * in the constructor and declared private.
 */
package com.qq.reader.common.readertask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

public class ReaderFailedTaskObserver {
    private Map<String, Runnable> failedTasks;
    private PriorityBlockingQueue<Runnable> taskQueue;

    public ReaderFailedTaskObserver() {
        // The initial capacity of 10 is not a bound, because the queue grows as needed. With no
        // comparator, any queued element must implement Comparable, or the insert throws
        // ClassCastException.
        this.taskQueue = new PriorityBlockingQueue<>(10);
        this.failedTasks = new HashMap(5);
    }
}
