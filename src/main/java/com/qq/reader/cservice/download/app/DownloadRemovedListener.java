/*
 * On removal, queues deletion of the task's temp file on the background task handler. It then
 * cancels the notification, removes the task through the delegate, and reports an
 * APP_DOWNLOAD_REMOVE stat with the task's URI.
 */
package com.qq.reader.cservice.download.app;

import com.qq.reader.ad.task.AppDownloadTask;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;

class DownloadRemovedListener implements TaskStateChangeListener {

    ADDownloadTaskDelegate delegate;

    @Override
    public void onStateChanged(TaskStateContext stateContext) {
        Logger.d(ADDownloadTaskDelegate.TAG, "mRemovedListener");
        // Only the file deletion is queued; the remaining steps run right away on the calling
        // thread.
        RemovedFileCleanupTask task = new RemovedFileCleanupTask(this, stateContext);
        ReaderTaskHandler.getInstance().addTask(task);

        AppDownloadTask appT = (AppDownloadTask) stateContext.getTask();
        AppDownloadManager.getInstance().cancelNotification((int) appT.getId(), appT.getFilePath());
        delegate.removeTask(appT);
        HashMap<String, String> map = new HashMap<String, String>();
        // The stat records the download URI, unlike the failed listener, which records the reason.
        map.put("url", appT.getObjectURI());
        RDM.stat("APP_DOWNLOAD_REMOVE", map, ReaderApplication.getApplicationImp());

    }

}
