/*
 * Keeps a process-wide count of running tasks in an AtomicLong, so concurrent start and end calls
 * never lose an update. Each change is logged at debug level together with the calling thread, and
 * logCount reports the current value at error level.
 */
package com.qq.reader.wxtts.util;

import com.qq.reader.wxtts.log.Log;

import java.util.concurrent.atomic.AtomicLong;

public class ThreadCounter {
    private static AtomicLong counter = new AtomicLong(0);

    public static long startRun() {
        long count = counter.incrementAndGet();
        Log.debug("ThreadCounter", "startRun count = " + count + " " + Thread.currentThread().toString());
        return count;
    }

    public static long endRun() {
        long count = counter.decrementAndGet();
        Log.debug("ThreadCounter", "endRun count = " + count + " " + Thread.currentThread().toString());
        return count;
    }


    public static void logCount() {
        Log.error("ThreadCounter", "current thread count = " + counter.get());
    }
}
