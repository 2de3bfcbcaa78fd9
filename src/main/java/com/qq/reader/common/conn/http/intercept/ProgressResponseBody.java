package com.qq.reader.common.conn.http.intercept;

/**
 * Progress of a chapter download: the listener that a batch download hands to each download and
 * that reports the batch's overall progress, success or failure.
 */
public class ProgressResponseBody {

    public interface OnDownloadListener {
        /** progress is a fraction from 0 to 1. */
        void onProgress(float progress);

        void onSuccess();

        void onFailure(String errMsg);
    }
}
