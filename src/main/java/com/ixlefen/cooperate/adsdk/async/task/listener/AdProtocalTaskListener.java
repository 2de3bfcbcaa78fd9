package com.ixlefen.cooperate.adsdk.async.task.listener;

import com.ixlefen.cooperate.adsdk.async.task.basic.AdProtocalTask;

/**
 * Callback interface of protocal - based task execution
 */
public interface AdProtocalTaskListener {

    /**
     * Both callbacks pass the task back, so one listener can serve several tasks.
     */
    void onSuccess(AdProtocalTask task, String resp);

    void onFailure(AdProtocalTask task, Exception e);
}
