/*
 * Runs on the Started state and refreshes the task's notification with its name, icon and current
 * progress, keyed by the task id cast to int.
 */
package com.qq.reader.cservice.download.app;

import com.qq.reader.ad.task.AppDownloadTask;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.logger.Logger;

class DownloadProgressListener implements TaskStateChangeListener {

    @Override
    public void onStateChanged(TaskStateContext stateContext) {
        AppDownloadTask task = (AppDownloadTask) stateContext.getTask();
        Logger.d(ADDownloadTaskDelegate.TAG, "updateDownloadProgress task.getProgress() = " + task.getProgress());
        AppDownloadManager.getInstance().updateNotification(task.getName(), (int) task.getId(), task.getFilePath(), task.getIconUrl(),
                task.getProgress());
    }

}
