package com.qq.reader.cservice.download.book;

import com.qq.reader.component.download.task.AbTaskManagerDelegate;
import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.state.TaskStateEnum;

import java.util.List;

/**
 * The whole-book module's delegate: starts, pauses, resumes and cancels the book downloads.
 */
public class DownloadBookManagerDelegate extends AbTaskManagerDelegate {
    public DownloadBookManagerDelegate(Class<? extends TaskModuleType> taskModuleType) {
        super(taskModuleType);
    }

    /** Tells the listener of every change of a book task into one of the states. */
    public void addTaskListener(TaskStateEnum[] states, TaskStateChangeListener listener) {
        taskManager.addStateChangeListener(states, listener);
    }

    /** Stops telling the listener of the states. */
    public void unregister(TaskStateEnum[] states, TaskStateChangeListener listener) {
        taskManager.removeStateChangeListener(states, listener);
    }

    /** The running or kept download task of the book, null when there is none. */
    public DownloadBookTask findTask(long bookId) {
        return findById(getTasks(), bookId);
    }

    /** The task of the book as the download records keep it (finished and removed downloads too). */
    public DownloadBookTask findHistoryTask(long bookId) {
        ITaskDataProvider provider = taskManager.getDataProvider();
        return provider == null ? null : findById(provider.getAllTasks(), bookId);
    }

    /** The task of the book: the module's own first, then the download records. */
    public DownloadBookTask getTask(long bookId) {
        DownloadBookTask task = findTask(bookId);
        return task != null ? task : findHistoryTask(bookId);
    }

    /** The task whose file is at the path, null when none is. */
    public DownloadBookTask getTask(String filePath) {
        if (filePath == null) {
            return null;
        }
        for (Task task : getTasks()) {
            if (task instanceof DownloadBookTask && filePath.equals(((DownloadBookTask) task).getFilePath())) {
                return (DownloadBookTask) task;
            }
        }
        return null;
    }

    private static DownloadBookTask findById(List<Task> tasks, long bookId) {
        if (tasks == null) {
            return null;
        }
        for (Task task : tasks) {
            if (task instanceof DownloadBookTask && task.getId() == bookId) {
                return (DownloadBookTask) task;
            }
        }
        return null;
    }
}
