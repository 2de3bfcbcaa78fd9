/*
 * For one module type class, gives its task store and its delegate, makes a worker bound to a
 * manager, task, thread and context, and reports a version number.
 */
package com.qq.reader.component.download.task;

import android.content.Context;

/**
 * Builds the parts of one download module.
 */
public interface IDownloadModuleFactory {
    ITaskDataProvider getDataProvider(Class<? extends TaskModuleType> moduleType);

    ITaskManagerDelegate getDelegate(Class<? extends TaskModuleType> moduleType);

    TaskWorker createWorker(Class<? extends TaskModuleType> moduleType, TaskManager manager, Task task, Thread thread, Context context);

    int getModuleVersion();
}
