/*
 * Supplies the download framework with the parts of the app download module: a task delegate built
 * for the given module type, an AppDownloadWorker per task, an ADAppDownloadProvider data source
 * and module version 1. Each getter builds a new object.
 */
package com.qq.reader.cservice.download.app;

import android.content.Context;

import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskManager;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.component.download.task.TaskWorker;
import com.qq.reader.cservice.download.app.db.ADAppDownloadProvider;

public class IDownloadModuleFactory4App implements IDownloadModuleFactory {
    @Override
    public ITaskManagerDelegate getDelegate(Class<? extends TaskModuleType> aClass) {
        return new ADDownloadTaskDelegate(aClass);
    }

    @Override
    public TaskWorker createWorker(Class<? extends TaskModuleType> aClass, TaskManager taskManager, Task task, Thread thread, Context context) {
        // The Thread argument is passed on as the worker's lock object.
        return new AppDownloadWorker(taskManager,task,thread,context);
    }

    @Override
    public ITaskDataProvider getDataProvider(Class<? extends TaskModuleType> moduleType) {
        return new ADAppDownloadProvider();
    }

    @Override
    public int getModuleVersion() {
        return 1;
    }
}
