package com.qq.reader.component.download.common.task;

import androidx.annotation.NonNull;

/**
 * Callbacks for one task id. Returning true from onFailed or onFinished stops further callbacks to
 * that listener.
 */
public interface IDownloadListener {
    /**
     * @return true 移除
     */
    boolean onFailed(@NonNull IDownloadTask task, @NonNull String reason);

    /**
     * @param limitBywifi : true-若下载限制于Wi-Fi，反之false
     */
    void onPaused(@NonNull IDownloadTask task, boolean limitBywifi);

    /**
     * Called before the task's listener list is cleared and its record deleted.
     */
    void onRemoved(@NonNull IDownloadTask task);

    /**
     * Called when the task first enters Started from Prepared.
     */
    void onPrepared(@NonNull IDownloadTask task);

    /**
     * @param task          当前任务
     * @param currentLength 当前下载总量
     * @param totalLength   文件长度
     * @param speed         下载速度(单位：kb/s)
     */
    void onProgress(@NonNull IDownloadTask task, long currentLength, long totalLength, float speed);


    /**
     * @return true 移除
     */
    boolean onFinished(@NonNull IDownloadTask task, long bytes);
}
