/*
 * Completes common downloads for the shared download worker. When the data is complete, it moves
 * the temp file to the final path, marks the task finished and, unless the task's options say
 * otherwise, drops its stored record. Every common download is reported as resumable.
 */
package com.qq.reader.component.download.common;

import android.content.Context;

import com.qq.reader.component.download.common.task.CommonDownloadTask;
import com.qq.reader.component.download.common.task.IDownloadTaskOptions;
import com.qq.reader.component.download.task.DownloadWorker;
import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskManager;
import com.qq.reader.component.download.task.state.TaskActionEnum;
import com.qq.reader.component.download.utils.Log;

import java.io.File;

public class TaskWorker4Common extends DownloadWorker {
    public TaskWorker4Common(TaskManager taskManager, Task task, Object lock, Context mContext){
        super(taskManager, task, lock, mContext);
    }

    @Override
    protected void onPostDownload() {
    }

    @Override
    protected void onDownloadCompleted(NetCommonTask task) {
        Log.d("TaskWorker4Common", "onDownloadCompleted " + task.getObjectURI());
        // 将临时文件重命名为目标文件
        File file = new File(task.getTempFilePath());
        // renameTo returns false instead of throwing; in that case the Finish action is not
        // performed.
        boolean success = file.renameTo(new File(task.getFilePath()));
        if (success) {
            // 标记此任务完成
            taskManager.performAction(task, TaskActionEnum.Finish);
        }

        // This runs whether or not the rename succeeded. deleteRecordOnFinish stays true unless a
        // caller's options turned it off.
        if (task instanceof CommonDownloadTask) {
            IDownloadTaskOptions options = ((CommonDownloadTask) task).obtainOptions();
            if (options != null && options.deleteRecordOnFinish) {
                // 断点续传记录删除
                ((CommonDownloadTask) task).delTaskRecord();
            }
        }
    }

    @Override
    protected boolean isResumable() {
        return true;
    }
}
