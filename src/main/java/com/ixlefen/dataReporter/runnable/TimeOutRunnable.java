package com.ixlefen.dataReporter.runnable;

import com.ixlefen.dataReporter.YWDataReporter;

/**
 * Armed by IReportCallback for each batch it hands out: when the app has answered neither uploadSuccess nor
 * uploadFailed in time, the batch counts as a failed upload.
 */
public class TimeOutRunnable implements Runnable {
    private final YWDataReporter.IReportCallback callback;
    private long key = -1;

    public TimeOutRunnable(YWDataReporter.IReportCallback callback) {
        this.callback = callback;
    }

    public void setKey(long key) {
        this.key = key;
    }

    /** The batch was answered: nothing is pending. */
    public void clear() {
        key = -1;
    }

    @Override
    public void run() {
        if (key != -1) {
            callback.uploadFailed(key, false);
        }
    }
}
