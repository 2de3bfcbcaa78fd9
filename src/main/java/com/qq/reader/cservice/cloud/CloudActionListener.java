/*
 * Callback given to CloudActionManager.addCloudSyncTask that receives a finished task's result and
 * a flag.
 */
package com.qq.reader.cservice.cloud;

public interface CloudActionListener {
    void onTaskComplete(CloudSynTaskResult cloudSynTaskResult, boolean z);
}
