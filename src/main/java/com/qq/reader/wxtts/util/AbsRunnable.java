/*
 * Base class for tasks that take part in a shared count of running work. run brackets runTask with
 * ThreadCounter start and end calls and is final so subclasses cannot skip the bracketing. A
 * Future can be attached to the task and read back later.
 */
package com.qq.reader.wxtts.util;

import java.util.concurrent.Future;

public abstract class AbsRunnable implements Runnable {

    private Future<?> future;

    public Future<?> getFuture() {
        return future;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public abstract void runTask();

    @Override
    public final void run() {
        ThreadCounter.startRun();
        try {
            runTask();
        } finally {
            // endRun sits in the finally block so the count drops even when runTask throws.
            ThreadCounter.endRun();
        }
    }
}
