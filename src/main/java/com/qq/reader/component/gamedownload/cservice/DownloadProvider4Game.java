/*
 * Persists game download tasks through the shared game database handler and deletes their files on
 * disk when a task is removed by state context. Only DownloadTask4Game instances are stored.
 * Saving and updating both replace a task's row by deleting it by id and inserting it again, and
 * getAllTasks returns whatever the handler reads.
 */
package com.qq.reader.component.gamedownload.cservice;

import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.component.gamedownload.db.DownloadGameDBHandler;

import java.io.File;
import java.util.List;

public class DownloadProvider4Game implements ITaskDataProvider {

    private DownloadGameDBHandler dbHandler = DownloadGameDBHandler.getInstance();

    public DownloadProvider4Game() {
    }

    @Override
    public boolean createTask(Task task) {
        // Tasks of any other type are not stored, and the caller gets false.
        if (task instanceof DownloadTask4Game) {
            dbHandler.insertTask((DownloadTask4Game) task);
            return true;
        }
        return false;
    }

    @Override
    public void removeTask(Task task) {
        dbHandler.deleteTask((DownloadTask4Game) task);
    }

    @Override
    public void removeTask(TaskStateContext mTaskStateContext) {
        // A task in the Installing state is left alone: neither its row nor its files are removed.
        if (!mTaskStateContext.getState().equals(TaskStateEnum.Installing)) {
            DownloadTask4Game downloadTask = (DownloadTask4Game) mTaskStateContext.getTask();
            dbHandler.deleteTaskById((downloadTask.getId()));
            // The temporary download file and the finished file are each deleted if present; any
            // exception here is printed and not passed on.
            try {
                File tmpFile = new File(downloadTask.getTempFilePath());
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                File desFile = new File(downloadTask.getFilePath());
                if (desFile.exists()) {
                    desFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void saveTask(Task task) {
        updateTask(task);
    }

    @Override
    public void updateTask(Task task) {
        DownloadTask4Game downloadTask = (DownloadTask4Game) task;
        // Deleting before inserting makes the new row replace the old one for the same id instead
        // of adding a second row.
        dbHandler.deleteTaskById((downloadTask.getId()));
        dbHandler.insertTask(downloadTask);
    }

    @Override
    public List<Task> getAllTasks() {
        return dbHandler.getAllTasks();
    }
}
