package com.ixlefen.cooperate.adsdk.async.task.listener;

/**
 * Download Task Execution Callback
 */
public interface AdDownloadListener {

    void onStart();

    /**
     * In AdDownloadTask, success is also true when the file already existed.
     */
    void onFinish(boolean success);
}
