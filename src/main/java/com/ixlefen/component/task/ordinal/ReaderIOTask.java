package com.ixlefen.component.task.ordinal;

import com.ixlefen.component.task.ReaderTask;

/** A task run on the IO executor of ReaderTaskHandler. */
public class ReaderIOTask extends ReaderTask {
    public ReaderIOTask() {
    }

    public ReaderIOTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public int getTaskExecutorType() {
        return TYPE_IO;
    }
}
