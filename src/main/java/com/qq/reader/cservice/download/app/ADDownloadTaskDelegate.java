/*
 * Connects the app-download task manager to notifications and cleanup. The module constructor
 * creates one listener per role; init registers them for the Started, Finished, Failed,
 * DeactiveStarted, DeactivePrepared and Removed states. release unregisters the same
 * listener-state pairs and clears all download notifications before the base release. The failed
 * and removed listeners call back into removeTask on this delegate to drop the task from the
 * manager.
 */
package com.qq.reader.cservice.download.app;

import android.content.Context;

import com.qq.reader.component.download.task.AbTaskManagerDelegate;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.cservice.download.app.db.AppDownloadDBHelper;

/**
 * 应用下载任务过程管理的代理类，负责下载任务的初始化，过程管理的监听，任务状态的更新
 */
public class ADDownloadTaskDelegate extends AbTaskManagerDelegate {
    /**
     * Log tag shared by all the download listeners.
     */
    final static String TAG = AppDownloadDBHelper.class.getSimpleName();

    private TaskStateChangeListener startedListener;

    private TaskStateChangeListener finishedListener;

    private TaskStateChangeListener failedListener;

    private TaskStateChangeListener removedListener;

    /**
     * This constructor creates no listeners, so all four listener fields stay null.
     */
    protected ADDownloadTaskDelegate() {
        super(null);
    }

    protected ADDownloadTaskDelegate(Class<? extends TaskModuleType> moduleType) {
        super(moduleType);
        startedListener = new DownloadProgressListener();
        finishedListener = new DownloadFinishListener();
        DownloadFailedListener onFailed = new DownloadFailedListener();
        // The failed and removed listeners need this back-reference to remove the task from the
        // manager.
        onFailed.delegate = this;
        failedListener = onFailed;
        DownloadRemovedListener onRemoved = new DownloadRemovedListener();
        onRemoved.delegate = this;
        removedListener = onRemoved;
    }

    @Override
    public synchronized boolean release() {
        // Each removal must mirror a registration in init, including the three states that share
        // failedListener; otherwise a listener stays attached after release.
        taskManager.removeTaskStateChangeListener(TaskStateEnum.Started, startedListener);
        taskManager.removeTaskStateChangeListener(TaskStateEnum.Finished, finishedListener);
        taskManager.removeTaskStateChangeListener(TaskStateEnum.Failed, failedListener);
        taskManager.removeTaskStateChangeListener(TaskStateEnum.DeactiveStarted, failedListener);
        taskManager.removeTaskStateChangeListener(TaskStateEnum.DeactivePrepared, failedListener);
        taskManager.removeTaskStateChangeListener(TaskStateEnum.Removed, removedListener);

        AppDownloadManager.getInstance().clearNotifications();

        // The base release runs only after the listeners are detached and notifications cleared.
        return super.release();
    }

    @Override
    public synchronized boolean init(Context context) {
        // A second init returns false without registering again, so no listener is ever attached
        // twice.
        if (isInitialized()) {
            return false;
        }
        // The base init runs first and its result is returned, while the listeners are attached
        // regardless of that result.
        boolean res = super.init(context);
        taskManager.addTaskStateChangeListener(TaskStateEnum.Started, startedListener);
        taskManager.addTaskStateChangeListener(TaskStateEnum.Finished, finishedListener);
        taskManager.addTaskStateChangeListener(TaskStateEnum.Failed, failedListener);
        taskManager.addTaskStateChangeListener(TaskStateEnum.DeactiveStarted, failedListener);
        taskManager.addTaskStateChangeListener(TaskStateEnum.DeactivePrepared, failedListener);
        taskManager.addTaskStateChangeListener(TaskStateEnum.Removed, removedListener);
        return res;
    }

    public void removeTask(Task task) {
        // Called from the failed and removed listeners for the task whose state just changed.
        taskManager.removeTask(task);
    }
}
