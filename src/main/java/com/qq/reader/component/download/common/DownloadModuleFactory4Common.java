/*
 * Builds the common download module's parts for the task framework. It supplies a data provider
 * backed by the SQLite helper, a manager delegate bound to the module type, and a worker for each
 * task. moduleType reaches only the delegate; the provider and worker ignore it.
 */
package com.qq.reader.component.download.common;

import android.content.Context;

import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskManager;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.component.download.task.TaskWorker;

public class DownloadModuleFactory4Common implements IDownloadModuleFactory
{

    @Override
    public ITaskDataProvider getDataProvider(Class<? extends TaskModuleType> moduleType)
    {
        // Returns a new provider on each call, but every provider shares the singleton
        // CommonDownloadDbHelper.
        return new TaskDataProvider4Common();
    }
    
    @Override
    public ITaskManagerDelegate getDelegate(Class<? extends TaskModuleType> moduleType)
    {
        return new TaskManagerDelegate4Common(moduleType);
    }

    @Override
    public TaskWorker createWorker(Class<? extends TaskModuleType> moduleType, TaskManager manager, Task task, Thread thread, Context context)
    {
        return new TaskWorker4Common(manager, task, thread, context);
    }


    @Override
    public int getModuleVersion()
    {
        return 5;
    }
    
    
}
