package com.qq.reader.cservice.download.book;

import android.content.Context;

import com.qq.reader.component.download.task.DownloadWorker;
import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskManager;
import com.qq.reader.component.download.task.state.TaskActionEnum;

import java.io.File;

/**
 * Downloads a whole book into its temp file and, once complete, renames it to the book's file and
 * marks the task finished.
 */
public class DownloadBookWorker extends DownloadWorker {
    public DownloadBookWorker(TaskManager taskManager, Task task, Object lock, Context context) {
        super(taskManager, task, lock, context);
    }

    @Override
    protected void onDownloadCompleted(NetCommonTask task) {
        File file = new File(task.getTempFilePath());
        if (file.renameTo(new File(task.getFilePath()))) {
            taskManager.performAction(task, TaskActionEnum.Finish);
        }
    }

    @Override
    protected boolean isResumable() {
        return true;
    }
}
