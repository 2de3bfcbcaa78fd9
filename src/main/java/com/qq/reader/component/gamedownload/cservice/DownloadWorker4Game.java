/*
 * Runs a game download with the shared worker logic, skipping its check step and adding nothing to
 * the prepare step. On completion it moves the file into place and starts installation.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.content.Context;

import com.qq.reader.component.download.task.DownloadWorker;
import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskManager;
import com.qq.reader.component.download.task.state.TaskActionEnum;

import java.io.File;

public class DownloadWorker4Game extends DownloadWorker {

    public DownloadWorker4Game(TaskManager taskManager, Task task,
        Object taskCacheKey, Context context) {
        super(taskManager, task, taskCacheKey, context);
    }

    @Override
    protected boolean canSkipCheck() {
        return true;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onDownloadCompleted(NetCommonTask task) {
        File file = new File(task.getTempFilePath());
        File dest = new File(task.getFilePath());
        // Installation starts only if renaming the temp file to the final path succeeds, but the
        // Finish action is sent either way.
        if (file.renameTo(dest)) {
            Utlity4Game.installApk(context, dest);
        }
        taskManager.performAction(task, TaskActionEnum.Finish);
    }
}
