/*
 * Serves as the download framework's factory for the game module. For the TaskModuleTypeGame class
 * it builds the game-specific manager delegate, data provider and worker, and for any other module
 * type it returns null. Each call makes a new instance, and the worker gets the task manager,
 * task, thread and context passed in. It reports module version 2.
 */
package com.qq.reader.component.gamedownload;

import android.content.Context;

import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskManager;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.component.download.task.TaskWorker;
import com.qq.reader.component.gamedownload.cservice.DownloadManagerDelegate4Game;
import com.qq.reader.component.gamedownload.cservice.DownloadProvider4Game;
import com.qq.reader.component.gamedownload.cservice.DownloadWorker4Game;

public class IDownloadModuleFactory4Game implements IDownloadModuleFactory {

    @Override
    public ITaskManagerDelegate getDelegate(Class<? extends TaskModuleType> moduleType) {
        // Matching uses exact Class equality, so a subclass of TaskModuleTypeGame, or a null
        // module type, gets null here and in the two methods below.
        if (TaskModuleTypeGame.class.equals(moduleType)) {
            return new DownloadManagerDelegate4Game();
        }
        return null;
    }

    @Override
    public ITaskDataProvider getDataProvider(Class<? extends TaskModuleType> moduleType) {
        if (TaskModuleTypeGame.class.equals(moduleType)) {
            return new DownloadProvider4Game();
        }
        return null;
    }

    @Override
    public TaskWorker createWorker(Class<? extends TaskModuleType> moduleType, TaskManager taskManager, Task task, Thread thread,
            Context context) {
        if (TaskModuleTypeGame.class.equals(moduleType)) {
            return new DownloadWorker4Game(taskManager, task, thread, context);
        }
        return null;
    }

    @Override
    public int getModuleVersion() {
        return 2;
    }

}
