package com.ixlefen.component.task.ordinal;

import com.ixlefen.component.task.ReaderTask;

/** A task run on the Long executor of ReaderTaskHandler. */
public class ReaderLongTask extends ReaderTask {
    public ReaderLongTask() {
    }

    public ReaderLongTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public int getTaskExecutorType() {
        return TYPE_LONG;
    }
}
