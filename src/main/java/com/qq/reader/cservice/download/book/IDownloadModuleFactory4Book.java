/*
 * Supplies the whole-book module's parts to the download framework. These are a
 * DownloadBookProvider that keeps tasks on disk, a DownloadBookManagerDelegate bound to the given
 * module type, and a DownloadBookWorker for each task. Each call builds a new instance.
 */
package com.qq.reader.cservice.download.book;

import android.content.Context;

import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskManager;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.component.download.task.TaskWorker;

/**
 * Builds the parts of the whole-book download module.
 */
public class IDownloadModuleFactory4Book implements IDownloadModuleFactory {
    @Override
    public ITaskDataProvider getDataProvider(Class<? extends TaskModuleType> moduleType) {
        return new DownloadBookProvider();
    }

    @Override
    public ITaskManagerDelegate getDelegate(Class<? extends TaskModuleType> moduleType) {
        return new DownloadBookManagerDelegate(moduleType);
    }

    @Override
    public TaskWorker createWorker(Class<? extends TaskModuleType> moduleType, TaskManager manager, Task task, Thread thread, Context context) {
        // Each task gets its own worker. It resumes partial downloads and, on completion, renames
        // the temp file to the book's file before finishing the task.
        return new DownloadBookWorker(manager, task, thread, context);
    }

    @Override
    public int getModuleVersion() {
        return 1;
    }
}
