package com.ixlefen.component.task.ordinal;

import com.ixlefen.component.task.ReaderTask;

/** A task run on the Stat executor of ReaderTaskHandler. */
public class ReaderStatTask extends ReaderTask {
    public ReaderStatTask() {
    }

    public ReaderStatTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public int getTaskExecutorType() {
        return TYPE_STAT;
    }
}
