package com.ixlefen.component.businesstask.ordinal;

/** ReaderDownloadTaskListener whose subclasses override only the callbacks they need. */
public class ReaderDownloadTaskListenerImpl implements ReaderDownloadTaskListener {
    @Override
    public void onStart() {
        onDownloadStart();
    }

    @Override
    public void onFinish(boolean success) {
        onDownloadFinished(success);
    }

    public void onDownloadStart() {
    }

    public void onDownloadFinished(boolean success) {
    }
}
