package com.ixlefen.component.task.ordinal;

import com.ixlefen.component.task.ReaderTask;

/** A task run on the DB executor of ReaderTaskHandler. */
public class ReaderDBTask extends ReaderTask {
    public ReaderDBTask() {
    }

    public ReaderDBTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public int getTaskExecutorType() {
        return TYPE_DB;
    }
}
