package com.qq.reader.statistics.task;

/** Hears how a selector task ended; called on the task's worker thread. */
public interface BaseTaskListener<R> {
    /** The task succeeded with result. */
    void a(BaseTask m, R result);

    /** The task failed; e says why. */
    void b(BaseTask m, Exception e);
}
