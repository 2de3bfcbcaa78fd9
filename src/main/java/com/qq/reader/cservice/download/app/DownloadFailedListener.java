/*
 * On a failed or deactivated download, cancels the task's notification and removes the task
 * through the delegate. It then reports an APP_DOWNLOAD_FAIL stat carrying the failure reason.
 */
package com.qq.reader.cservice.download.app;

import com.qq.reader.ad.task.AppDownloadTask;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

class DownloadFailedListener implements TaskStateChangeListener {

    /**
     * Assigned by ADDownloadTaskDelegate right after construction.
     */
    ADDownloadTaskDelegate delegate;

    @Override
    public void onStateChanged(TaskStateContext stateContext) {
        AppDownloadTask task = (AppDownloadTask) stateContext.getTask();
        Logger.d(ADDownloadTaskDelegate.TAG, "mOnFailedListener");
        // The notification id is the task id cast to int, matching the id used when the
        // notification was shown.
        AppDownloadManager.getInstance().cancelNotification((int) task.getId(), task.getFilePath());
        delegate.removeTask(task);
        HashMap<String, String> map = new HashMap<String, String>();
        // The key is spelled "reson" and is kept as is in the reported stat.
        map.put("reson", task.getFailReason());
        RDM.stat("APP_DOWNLOAD_FAIL", map, ReaderApplication.getApplicationImp());
    }
}
