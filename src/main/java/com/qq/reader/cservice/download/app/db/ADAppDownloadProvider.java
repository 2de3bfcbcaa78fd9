/*
 * Connects the download framework's task store to AppDownloadDBHelper. Only AppDownloadTask
 * instances are written, and create, save and update all go through the same insert-or-replace, so
 * a task's row holds the state it was last given.
 */
package com.qq.reader.cservice.download.app.db;

import com.qq.reader.ad.task.AppDownloadTask;
import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskStateContext;

import java.util.List;

/**
 * Keeps the ad app downloads in AppDownloadDBHelper between runs.
 */
public class ADAppDownloadProvider implements ITaskDataProvider {

    @Override
    public List<Task> getAllTasks() {
        return AppDownloadDBHelper.getInstance().queryAllTasks();
    }

    @Override
    public boolean createTask(Task task) {
        // Other task types are not stored and give false.
        if (!(task instanceof AppDownloadTask)) {
            return false;
        }
        return AppDownloadDBHelper.getInstance().saveTask((AppDownloadTask) task);
    }

    @Override
    public void saveTask(Task task) {
        createTask(task);
    }

    @Override
    public void updateTask(Task task) {
        createTask(task);
    }

    @Override
    public void removeTask(TaskStateContext context) {
        // Rows are removed by the task's id.
        AppDownloadDBHelper.getInstance().deleteTask(context.getTask().getId());
    }
}
