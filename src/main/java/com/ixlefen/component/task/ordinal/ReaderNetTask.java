package com.ixlefen.component.task.ordinal;

import com.ixlefen.component.task.ReaderTask;

/** A task run on the net executor of ReaderTaskHandler; carries the URL it talks to. */
public class ReaderNetTask extends ReaderTask {
    protected String mUrl;

    public ReaderNetTask() {
    }

    public ReaderNetTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public int getTaskExecutorType() {
        return TYPE_NET;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
