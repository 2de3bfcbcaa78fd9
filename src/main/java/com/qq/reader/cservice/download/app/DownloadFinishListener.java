/*
 * When a download finishes, reports an ad event for the task's ad info. It then shows a
 * notification at progress 100 prompting the user to open and install the downloaded file.
 */
package com.qq.reader.cservice.download.app;

import com.qq.reader.ad.ApiAdvEventManager;
import com.qq.reader.ad.task.AppDownloadTask;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.logger.Logger;

class DownloadFinishListener implements TaskStateChangeListener {

    @Override
    public void onStateChanged(TaskStateContext stateContext) {
        Logger.d(ADDownloadTaskDelegate.TAG, "mFinishListener");
        AppDownloadTask task = (AppDownloadTask) stateContext.getTask();
        ApiAdvEventManager.reportEventByType(1, task.getApiAdInfo());
        // The fixed 100 shows a full progress bar, using the same int-cast id as the progress
        // notification.
        AppDownloadManager.getInstance().showNotification("下载完成，打开安装", (int) task.getId(), task.getFilePath(),
                100);
    }
}
