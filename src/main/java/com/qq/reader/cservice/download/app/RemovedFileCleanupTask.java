/*
 * Short background task that deletes the temp file of a removed app download. It reads the task
 * from the state context only when it runs, not when it is created.
 */
package com.qq.reader.cservice.download.app;

import com.qq.reader.ad.task.AppDownloadTask;
import com.qq.reader.component.download.task.TaskStateContext;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;

class RemovedFileCleanupTask extends ReaderShortTask {

    final DownloadRemovedListener outer;
    final TaskStateContext context;

    RemovedFileCleanupTask(DownloadRemovedListener outer, TaskStateContext context) {
        this.outer = outer;
        this.context = context;
    }

    @Override
    public void run() {
        AppDownloadTask task = (AppDownloadTask) context.getTask();
        String tempFilePath = task.getTempFilePath();
        // The boolean result of delete is ignored, so a missing file passes without error.
        new File(tempFilePath).delete();
    }

}
