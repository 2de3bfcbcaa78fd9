package com.qq.reader.apm.async.listener;

import com.qq.reader.apm.async.task.basic.APMProtocalTask;

/**
 * 任务回调
 */
public interface APMProtocalTaskListener {

    /**
     * 任务成功运行回调
     *
     * @param task
     * @param content
     */
    void onSuccess(APMProtocalTask task, String content);

    /**
     * 任务失败回调
     *
     * @param task
     * @param error
     */
    void onError(APMProtocalTask task, Exception error);
}
