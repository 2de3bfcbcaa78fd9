/*
 * Manages game download tasks on top of the framework delegate, tying task state changes to the
 * notification bar, in-app update messages, toasts and action reports. init registers one listener
 * per task state on the task manager, and each listener updates the notification and posts a task
 * update when its state is reached. Failures with certain status codes are retried by removing the
 * task and adding it again 15 seconds later, with a per-package counter limiting how often.
 * Delayed UI work runs on a main-looper Handler, and file deletion after removal runs on
 * TaskHandler.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.component.download.readertask.TaskHandler;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.task.AbTaskManagerDelegate;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.component.download.utils.NetWorkUtil4Game;
import com.qq.reader.component.downloadlib4game.R;
import com.qq.reader.component.gamedownload.TaskModuleTypeGame;
import com.qq.reader.component.gamedownload.db.DownloadGameDBHandler;
import com.qq.reader.component.gamedownload.message.DownloadMessage4Game;
import com.qq.reader.component.gamedownload.rdm.Action;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManagerDelegate4Game extends AbTaskManagerDelegate {

    public static final String logTag = "DownloadManagerDelegate4Game";

    private DownloadNotification4Game notification = new DownloadNotification4Game();

    /**
     * Reads the task's current state again, so a task that has already left Started gets no
     * progress update.
     */
    private final TaskStateChangeListener startedListener = new TaskStateChangeListener() {
        @Override
        public void onStateChanged(TaskStateContext context) {
            DownloadTask4Game task = (DownloadTask4Game) context.getTask();
            if (task.getState() == TaskStateEnum.Started) {
                notification.updateProgress(task);
                DownloadMessage4Game.getInstance().postTaskUpdate(task);
                QRDownloadPluginManager.getLog()
                        .debug(logTag, context.getTask().getName() + " progress: " + task.getProgress() + " speed: "
                                + task.getDownloadSpeed());
            }
        }
    };

    private final TaskStateChangeListener preparedListener = new TaskStateChangeListener() {
        @Override
        public void onStateChanged(TaskStateContext context) {
            DownloadTask4Game task = (DownloadTask4Game) context.getTask();
            addNotification(task);
            DownloadMessage4Game.getInstance().postTaskUpdate(task);
            // The last Action argument is an empty detail string. Failure reports put
            // "httpCode|statusCode|network|reason" in that slot.
            QRDownloadBusinessPlugin4Game.getInstance().getRdm().report(new Action(task.getName(), task.getPackageName(), task.getProgress(), Action.TYPE_PREPARE, ""));
        }
    };

    private final TaskStateChangeListener pausedListener = new TaskStateChangeListener() {
        @Override
        public void onStateChanged(TaskStateContext context) {
            final DownloadTask4Game task = (DownloadTask4Game) context.getTask();
            // Notification and message updates wait 200 ms on the main thread. The report is sent
            // at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notification.showPaused(task);
                    DownloadMessage4Game.getInstance().postTaskUpdate(task);
                }
            }, 200);
            QRDownloadBusinessPlugin4Game.getInstance().getRdm()
                    .report(new Action(task.getName(), task.getPackageName(), task.getProgress(), Action.TYPE_PAUSE, ""));
        }
    };

    /**
     * Registered for Failed, DeactiveStarted and DeactivePrepared, so a Failed task also reaches
     * failedListener.
     */
    private final TaskStateChangeListener deactivatedListener = new TaskStateChangeListener() {
        @Override
        public void onStateChanged(TaskStateContext context) {
            final DownloadTask4Game task = (DownloadTask4Game) context.getTask();
            if (shouldRetry(task)) { // 网络问题则15秒后重试下载任务
                // A retry re-queues the same task object through removeTask after 15000 ms. It
                // shows no failed notification or toast.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeTask(task);
                    }
                }, 15000);
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notification.showFailed(task);
                    DownloadMessage4Game.getInstance().postTaskUpdate(task);
                    QRDownloadPluginManager.getInstance().showToast(QRDownloadPluginManager.getInstance().getContext(), R.string.download_game_failed, 0);
                }
            }, 200);
        }
    };

    private final TaskStateChangeListener failedListener = new TaskStateChangeListener() {
        @Override
        public void onStateChanged(TaskStateContext context) {
            final DownloadTask4Game task = (DownloadTask4Game) context.getTask();
            int statusCode = task.getStatusCode();
            DownloadMessage4Game.getInstance().postTaskUpdate(task);
            // Tasks with status code 903 still post an update but send no failure report.
            if (statusCode != 903) {
                QRDownloadBusinessPlugin4Game.getInstance().getRdm().report(new Action(task.getName(), task.getPackageName(), task.getProgress(), Action.TYPE_FAIL,
                        task.getFailHttpCode() + "|" + statusCode + "|" + getNetworkType() + "|" + task.getFailReason()));
            }
        }
    };

    private final TaskStateChangeListener finishedListener = new TaskStateChangeListener() {
        @Override
        public void onStateChanged(TaskStateContext context) {
            final DownloadTask4Game task = (DownloadTask4Game) context.getTask();
            notification.cancel(task);
            DownloadMessage4Game.getInstance().postTaskUpdate(task);
            QRDownloadPluginManager.getInstance().showToast(QRDownloadPluginManager.getInstance().getContext(), R.string.finish_download_task, 0);
            QRDownloadBusinessPlugin4Game.getInstance().getRdm().report(new Action(task.getName(), task.getPackageName(), 100, Action.TYPE_FINISH, ""));
        }
    };

    private final TaskStateChangeListener removedListener = new TaskStateChangeListener() {
        @Override
        public void onStateChanged(TaskStateContext context) {
            // Runs on TaskHandler rather than the calling thread, because it includes file
            // deletion.
            TaskHandler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    DownloadTask4Game task = (DownloadTask4Game) context.getTask();
                    notification.cancel(task);
                    DownloadMessage4Game.getInstance().postTaskUpdate(task);
                    // 删除文件
                    // 如果是安装中的任务，则不删除临时文件和目标文件，防止出错！！！
                    if (context.getInitialState() != TaskStateEnum.Installing) {
                        File file = new File(task.getTempFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                        file = new File(task.getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
        }
    };

    /**
     * Retry counts keyed by package name and updated by shouldRetry. Nothing shown here ever
     * clears an entry, so counts last as long as this delegate.
     */
    private ConcurrentHashMap<String, Integer> failCounts = new ConcurrentHashMap<>();

    public DownloadManagerDelegate4Game() {
        super(TaskModuleTypeGame.class);
    }

    /**
     * Created after the listener fields. The listeners read it only when they fire, which happens
     * after construction.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private void addNotification(DownloadTask4Game task) {
        notification.showWaiting(task);
    }

    /**
     * Removes the task from the store and the manager, then adds it back. The store gets it again
     * only if the manager accepts it. A null task does nothing.
     */
    public void removeTask(Task task) {
        if (task != null) {
            if (taskStore != null && taskStore.findTask(task) != null) {
                taskStore.removeTask(task);
            }
            if (taskManager != null) {
                taskManager.removeTask(task);
                if (taskManager.addTask(task)) {
                    taskStore.addTask(task);
                }
            }
        }
    }

    /**
     * Only the five listed status codes can retry, and any other code returns false. Trace for one
     * package: the first failure stores 1 and returns true. Counts 1, 2 and 3 each pass "count <=
     * 3" and are incremented. At 4 it returns false. So up to four retries happen, and the fifth
     * qualifying failure is final.
     */
    private boolean shouldRetry(DownloadTask4Game task) {
        int statusCode = task.getStatusCode();
        switch (statusCode) {
            case 903:
            case 954:
            case 956:
            case 957:
            case 958:
                if (failCounts.containsKey(task.getPackageName())) {
                    Integer count = failCounts.get(task.getPackageName());
                    if (count <= 3) {// 重试三次
                        failCounts.put(task.getPackageName(), count + 1);
                        return true;
                    }
                } else {
                    failCounts.put(task.getPackageName(), 1);
                    return true;
                }
        }
        return false;
    }

    @Override
    public void cancelTask(Task task) {
        // Framework cancellation runs first. The continue type, notification and report are
        // handled afterwards.
        super.cancelTask(task);
        // 预下载、下载中，删除static下载中的任务
        QRDownloadPluginManager.getInstance().getNetStatusManager().clearContinueType(task);
        notification.cancel((DownloadTask4Game) task);
        // A task at progress 100 is cancelled silently. Below 100 it shows a toast and is reported
        // as a failure with http code 0 and status 955.
        if (((DownloadTask4Game) task).getProgress() != 100) {
            QRDownloadPluginManager.getInstance().showToast(QRDownloadPluginManager.getInstance().getContext(), R.string.delete_download_task, 0);
            DownloadTask4Game downloadTask = (DownloadTask4Game) task;
            QRDownloadBusinessPlugin4Game.getInstance().getRdm().report(
                    new Action(downloadTask.getName(), downloadTask.getPackageName(), downloadTask.getProgress(), Action.TYPE_FAIL, "0|955|" + getNetworkType()));
        }
    }

    /**
     * Any connected network that is not Wi-Fi is labelled "4g". With no connection the label is
     * "null" even if Wi-Fi is reported.
     */
    private String getNetworkType() {
        boolean isConn = NetWorkUtil4Game.isNetworkAvailable(QRDownloadPluginManager.getInstance().getContext());
        boolean isWifi = NetWorkUtil4Game.isWifi(QRDownloadPluginManager.getInstance().getContext());
        String type = "null";
        if (!isConn) {
            type = "null";
        } else if (isWifi) {
            type = "wifi";
        } else {
            type = "4g";
        }
        return type;
    }

    @Override
    public boolean startTask(Task task) {
        // 先判断一下task是否存在（数据库已删除但Adapter未更新的任务）
        try {
            // Looks up a task already held under the same id. If it is Finished or Installing, it
            // is cancelled and its database row deleted, so super.startTask can add the new
            // request fresh.
            DownloadTask4Game repeatTask = (DownloadTask4Game) task;
            repeatTask = findTaskById(getTasks(), repeatTask.getId());
            if (repeatTask != null) {
                TaskStateEnum nowState = repeatTask.getState();
                if (nowState.ordinal() == TaskStateEnum.Finished.ordinal() || nowState.ordinal() == TaskStateEnum.Installing.ordinal()) {
                    cancelTask((Task) repeatTask);
                    DownloadGameDBHandler.getInstance().deleteTask(repeatTask.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean ret = super.startTask(task);
        if (ret) {
            DownloadTask4Game downloadTask = (DownloadTask4Game) task;
            addNotification(downloadTask);
            QRDownloadBusinessPlugin4Game.getInstance().getRdm()
                    .report(new Action(downloadTask.getName(), downloadTask.getPackageName(), downloadTask.getProgress(), Action.TYPE_ADD, ""));
        } else {
            // When the start is refused and the store already holds a matching task, the user is
            // told it exists and the stored task is resumed. The method still returns false.
            if (taskStore.findTask(task) != null) {
                QRDownloadPluginManager.getInstance().showToast(QRDownloadPluginManager.getInstance().getContext(), R.string.download_task_exist, 0);
                resumeTask(taskStore.findTask(task));
            }
        }
        return ret;
    }

    @Override
    public void pauseTask(Task task) {
        super.pauseTask(task);
    }

    @Override
    public void resumeTask(Task task) {
        super.resumeTask(task);
    }

    @Override
    public synchronized boolean checkManagerExists() { // 检测管理器是否存在
        return false;
    }

    @Override
    public synchronized boolean init(Context context) {
        // A repeated init call does no registration and returns false. Off Wi-Fi it refreshes the
        // running count. On Wi-Fi it sends the receiver a broadcast with action 1 and
        // start_not_paused=true.
        if (isInitialized()) {
            if (!NetWorkUtil4Game.isWifi(context)) {
                // 刷新通知栏运行中数量
                refreshNotificationCount();
            } else {
                Intent startDownload = new Intent(QRDownloadPluginManager.getInstance().getContext(), DownloadBroadcastReceiver4Game.class);
                startDownload.putExtra("action", 1);
                startDownload.putExtra("start_not_paused", true);
                QRDownloadPluginManager.getInstance().getContext().sendBroadcast(startDownload);
            }
            return false;
        }
        // Prepared and Started listeners are attached before super.init runs. The rest are
        // attached only after it returns.
        taskManager.addTaskStateChangeListener(TaskStateEnum.Prepared, preparedListener);
        taskManager.addTaskStateChangeListener(TaskStateEnum.Started, startedListener);
        boolean ret = super.init(context);
        taskManager.addTaskStateChangeListener(TaskStateEnum.Paused, pausedListener);
        taskManager.addTaskStateChangeListener(TaskStateEnum.Finished, finishedListener);
        taskManager.addStateChangeListener(new TaskStateEnum[] { TaskStateEnum.Failed, TaskStateEnum.DeactiveStarted, TaskStateEnum.DeactivePrepared }, deactivatedListener);
        taskManager.addTaskStateChangeListener(TaskStateEnum.Removed, removedListener);
        taskManager.addTaskStateChangeListener(TaskStateEnum.Failed, failedListener);
        // On Wi-Fi the first init shows no count.
        if (!NetWorkUtil4Game.isWifi(context)) {
            refreshNotificationCount();
        }
        return ret;
    }

    private void refreshNotificationCount() {
        int count = 0;
        // Counts tasks whose state ordinal is at or below Finished. With a count of zero the
        // notification is left unchanged.
        for (Task t : getTasks()) {
            // 大于finished的任务不添加到通知栏中
            if (t.getState().ordinal() <= TaskStateEnum.Finished.ordinal()) {
                count++;
            }
        }
        if (count > 0) {
            notification.showRunningCount(count);
        }
    }

    /**
     * Linear scan that returns the first task with a matching id, or null for a null list or no
     * match. Each element is cast to DownloadTask4Game.
     */
    public DownloadTask4Game findTaskById(List<Task> tasks, long id) {
        if (tasks == null) {
            return null;
        }
        for (Task task : tasks) {
            DownloadTask4Game downloadTask = (DownloadTask4Game) task;
            if (downloadTask.getId() == id) {
                return downloadTask;
            }
        }
        return null;
    }
}
