package com.ixlefen.component.task.ordinal;

import com.ixlefen.component.task.ReaderTask;

/** A task run on the Short executor of ReaderTaskHandler. */
public class ReaderShortTask extends ReaderTask {
    public ReaderShortTask() {
    }

    public ReaderShortTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public int getTaskExecutorType() {
        return TYPE_SHORT;
    }
}
