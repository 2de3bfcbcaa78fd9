package com.ixlefen.component.businesstask.ordinal;

/** Progress of a ReaderDownloadTask: started, then finished with or without success. */
public interface ReaderDownloadTaskListener {
    void onStart();

    void onFinish(boolean success);
}
