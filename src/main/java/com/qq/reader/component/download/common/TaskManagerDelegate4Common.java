/*
 * Runs common file downloads on top of the shared task manager and turns task state changes into
 * per-task IDownloadListener callbacks. download() builds a CommonDownloadTask, registers its
 * listener under the task id and returns an equal task that is already known, if there is one.
 * Calling start() on the returned task leads back to startTask, which restarts finished or
 * installed tasks, resumes other existing ones and records the Wi-Fi continue type. Callbacks
 * arrive only after init() has registered stateListener, which looks up listeners in
 * listenersByTaskId. deleteTaskRecord clears a task's queue entry, store entry, database row,
 * listeners, temp file and continue type together.
 */
package com.qq.reader.component.download.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.component.download.common.task.CommonDownloadTask;
import com.qq.reader.component.download.common.task.IDownloadListener;
import com.qq.reader.component.download.common.task.IDownloadTask;
import com.qq.reader.component.download.common.task.IDownloadTaskOptions;
import com.qq.reader.component.download.netstatus.ContinueType;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.task.AbTaskManagerDelegate;
import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.component.download.task.TaskStateChangeListener;
import com.qq.reader.component.download.task.TaskStateContext;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.component.download.utils.Log;
import com.qq.reader.component.download.utils.NetWorkUtil4Game;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @see Task
 */
public class TaskManagerDelegate4Common extends AbTaskManagerDelegate implements ISimpleDownloader {
    /**
     * Listener lists keyed by task id, which CommonDownloadTask derives from url plus file name.
     * addTaskListener creates a list on first use, and deleteTaskRecord empties it but leaves the
     * entry in the map.
     */
    private Map<Long, List<IDownloadListener>> listenersByTaskId = new HashMap<>();

    public TaskManagerDelegate4Common(Class<? extends TaskModuleType> taskModuleType) {
        super(taskModuleType);
    }

    @Override
    public IDownloadTask download(String url, String fileName, boolean allowWifiOnly, @Nullable IDownloadListener downloadListener) {
        // The task is built before the duplicate check so that its id and equals can be compared
        // with the known tasks.
        CommonDownloadTask task = new CommonDownloadTask(fileName, url, this);
        // Listeners are stored by id, and an equal task shares this id, so a listener added here
        // also reaches the old task returned below.
        if (downloadListener != null) {
            addTaskListener(task, downloadListener);
        }
        task.obtainOptions().wifiOnly = allowWifiOnly;
        
        // 若已存在相同任务，沿用旧任务并同步选项
        List<Task> tasks = new ArrayList<>(getTasks());
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task tmp = iterator.next();
            if (tmp.equals(task)) {
                CommonDownloadTask oldTask = (CommonDownloadTask) tmp;
                IDownloadTaskOptions options = task.obtainOptions();
                // The reused task takes the caller's wifiOnly together with the fresh options'
                // default deleteRecordOnFinish, so the latest call's settings win.
                oldTask.obtainOptions().copyFrom(options);
                Log.d("TaskManagerDelegate4Common" , "old task  " + oldTask.getObjectURI());
                return (IDownloadTask) tmp;
            }
        }
        Log.d("TaskManagerDelegate4Common" , "obtainTask " + url);
        // Nothing here queues the new task; it reaches the manager only when start() routes it to
        // startTask.
        return task;
    }


    /**
     * Registered for every TaskStateEnum value in init and removed in release. Tasks that are not
     * CommonDownloadTask, or that have no listener list, are ignored.
     */
    private TaskStateChangeListener stateListener = new TaskStateChangeListener() {
        @Override
        public void onStateChanged(TaskStateContext context) {
            Task task = context.getTask();
            List<IDownloadListener> downloadListeners = null;
            if (task instanceof CommonDownloadTask) {
                downloadListeners = listenersByTaskId.get(((CommonDownloadTask) task).getId());
            }
            if (downloadListeners == null) {
                return;
            }
            // listenerIt is used by the Finished and Failed cases, which remove listeners through
            // it; the other cases make fresh iterators.
            Iterator<IDownloadListener> listenerIt = downloadListeners.iterator();
            switch (context.getState()) {
                case Started:  // 进度变化
                    // A Started state entered from Prepared is reported as onPrepared; any other
                    // transition into Started is treated as a progress tick.
                    if (context.getInitialState() == TaskStateEnum.Prepared) {
                        Iterator<IDownloadListener> downloadListenerIterator = downloadListeners.iterator();
                        while (downloadListenerIterator.hasNext()) {
                            IDownloadListener listener = downloadListenerIterator.next();
                            listener.onPrepared((IDownloadTask) task);
                        }
                    } else {
                        NetCommonTask downloadTask = (CommonDownloadTask) task;
                        float speed = downloadTask.getDownloadSpeed();  // B/Ms
                        // If speed is in bytes per millisecond, multiplying by 1000 gives bytes
                        // per second and dividing by 1024 gives kb/s; for example, 2.048 becomes
                        // 2.0.
                        speed = speed * 1000 / 1024;
                        Iterator<IDownloadListener> downloadListenerIterator = downloadListeners.iterator();
                        while (downloadListenerIterator.hasNext()) {
                            IDownloadListener listener = downloadListenerIterator.next();
                            listener.onProgress((IDownloadTask) task, downloadTask.getCurrentSize(), downloadTask.getSize(), speed);
                        }
                    }
                    break;
                case Finished:  // 已完成
                    // A listener whose onFinished returns true is dropped through the iterator, so
                    // it gets no further callbacks for this task id.
                    while (listenerIt.hasNext()) {
                        IDownloadListener listener = listenerIt.next();
                        boolean isCompleted = listener.onFinished((IDownloadTask) task, ((CommonDownloadTask) task).getSize());
                        if (isCompleted) {
                            listenerIt.remove();
                        }
                    }
                    Log.d("TaskManagerDelegate4Common" , "Finished task " + task.getName());
                    break;
                case DeactiveStarted: // 已停止
                case DeactivePrepared:  // 通知listener是否因仅限Wi-Fi而停止
                    boolean limitedByWifi = false;
                    // limitedByWifi is true only when the task may continue on Wi-Fi alone and the
                    // device is not on Wi-Fi right now; otherwise listeners see a plain pause.
                    if (QRDownloadPluginManager.getInstance().getNetStatusManager().getContinueType(task) == ContinueType.ON_WIFI && !NetWorkUtil4Game.isWifi(QRDownloadPluginManager.getInstance().getContext())) {
                        limitedByWifi = true;
                    }
                    Iterator<IDownloadListener> downloadListenerIterator = downloadListeners.iterator();
                    while (downloadListenerIterator.hasNext()) {
                        IDownloadListener listener = downloadListenerIterator.next();
                        listener.onPaused((IDownloadTask) task, limitedByWifi);
                    }
                    Log.d("TaskManagerDelegate4Common" , "DeactivePrepared|DeactiveStarted task " + task.getName());
                    break;
                case Paused:
                    // The iterator variable declared in the case above is still in scope because
                    // all cases share the switch block, so it is reassigned here. An explicit
                    // Paused always reports limitBywifi as false.
                    downloadListenerIterator = downloadListeners.iterator();
                    while (downloadListenerIterator.hasNext()) {
                        IDownloadListener listener = downloadListenerIterator.next();
                        listener.onPaused((IDownloadTask) task, false);
                    }
                    Log.d("TaskManagerDelegate4Common" , "Paused task " + task.getName());
                    break;
                case Failed:
                    // Same removal rule as Finished, with the task's fail reason passed to each
                    // listener.
                    while (listenerIt.hasNext()) {
                        IDownloadListener listener = listenerIt.next();
                        boolean isCompleted = listener.onFailed((IDownloadTask) task, ((CommonDownloadTask) task).getFailReason());
                        if (isCompleted) {
                            listenerIt.remove();
                        }
                    }
                    Log.d("TaskManagerDelegate4Common" , "Failed task " + task.getName());
                    break;
                case Removed:
                    Iterator<IDownloadListener> downloaListeniterator = downloadListeners.iterator();
                    while (downloaListeniterator.hasNext()) {
                        IDownloadListener listener = downloaListeniterator.next();
                        listener.onRemoved((IDownloadTask) task);
                    }
                    Log.d("TaskManagerDelegate4Common" , "removed task add all task listener" + task.getName());
                    // Listeners are notified first because deleteTaskRecord clears this same list;
                    // calling it earlier would leave no one to notify.
                    deleteTaskRecord((CommonDownloadTask) task);
                    break;
            }
        }
    };

    @Override
    public synchronized boolean release() {
        // Returns false without touching the base class when not initialized, so stateListener is
        // never removed before it was added.
        if (!isInitialized()) {
            return false;
        }
        taskManager.removeStateChangeListener(TaskStateEnum.values(), stateListener);
        return super.release();
    }


    @Override
    public synchronized boolean init(Context context) {
        if (isInitialized()) {
            return false;
        }
        // The isInitialized guard above keeps stateListener from being registered twice. It is
        // added before super.init runs.
        taskManager.addStateChangeListener(TaskStateEnum.values(), stateListener);
        return super.init(context);
    }

    @Override
    public boolean startTask(Task task) {
        boolean result = false;
        // 查找已存在的相同任务
        Task hasDowan = taskStore.findTask(task);
        // A stored task that matches this one decides whether the call restarts, resumes or starts
        // fresh.
        if (hasDowan != null) {
            // 下载完成、安装中，安装完成，安装失败的，可以重新下载
            if (hasDowan.getState() == TaskStateEnum.Finished || hasDowan.getState() == TaskStateEnum.Installing ||
                    hasDowan.getState() == TaskStateEnum.InstallCompleted || hasDowan.getState() == TaskStateEnum.InstallFailed) {
                // For Finished, Installing, InstallCompleted and InstallFailed, the old task is
                // cancelled and the passed one starts anew with its own wifiOnly applied as the
                // continue type.
                cancelTask(hasDowan);
                Log.d("TaskManagerDelegate4Common" , "\u5df2\u7ecf\u4e0b\u8f7d\u8fc7,\u9700\u8981\u91cd\u65b0\u4e0b\u8f7d");
                if (task instanceof CommonDownloadTask) {
                    QRDownloadPluginManager.getInstance().getNetStatusManager().setContinueType(task,
                            ((CommonDownloadTask) task).obtainOptions().wifiOnly ? ContinueType.ON_WIFI : ContinueType.ON_4G);
                }
                result = super.startTask(task);
            }
            // 其他状态，继续已存在的任务
            else {
                if (task instanceof CommonDownloadTask) {
                    // In any other state, the stored task is resumed rather than the passed one,
                    // and the result is true. A non-CommonDownloadTask leaves the result false.
                    resumeTask(hasDowan);
                    result = true;
                }
            }
        }
        // 正常开始下载
        else {
            // 保存下载设置
            if (task instanceof CommonDownloadTask) {
                CommonDownloadTask commonDownloadTask = (CommonDownloadTask) task;
                // ON_WIFI when wifiOnly is set, otherwise ON_4G. The Deactive cases of
                // stateListener read this back to tell listeners whether a pause came from the
                // Wi-Fi limit.
                if(commonDownloadTask.obtainOptions().wifiOnly) {
                    // 添加上wifi限制
                    QRDownloadPluginManager.getInstance().getNetStatusManager().setContinueType(task, ContinueType.ON_WIFI);
                }
                else {
                    QRDownloadPluginManager.getInstance().getNetStatusManager().setContinueType(task, ContinueType.ON_4G);
                }
            }
            result = super.startTask(task);
        }
        Log.d("TaskManagerDelegate4Common" , "start download  handle" + result + " " + task.getName());
        return result;
    }

    @Override
    protected void onTasksLoaded(List<Task> records) {
        super.onTasksLoaded(records);
        if (records != null) {
            Iterator<Task> iterator = records.iterator();
            while (iterator.hasNext()) {
                Task task = iterator.next();
                // Loaded records are reattached to this delegate; without a delegate, their start,
                // pause, resume and cancel do nothing.
                if (task instanceof CommonDownloadTask) {
                    ((CommonDownloadTask) task).setTaskManagerDelegate(this);
                }
            }
        }
    }

    @Override
    public void cancelTask(Task task) {
        // A task already in the Removed state skips the base class: listeners get onRemoved here
        // and the record is deleted directly.
        if (task.getState() == TaskStateEnum.Removed && task instanceof CommonDownloadTask) {
            List<IDownloadListener> downloadListeners = listenersByTaskId.get(((CommonDownloadTask) task).getId());
            if (downloadListeners!=null) {
                Iterator<IDownloadListener> downloaListeniterator = downloadListeners.iterator();
                while (downloaListeniterator.hasNext()) {
                    IDownloadListener listener = downloaListeniterator.next();
                    listener.onRemoved((IDownloadTask) task);
                }
            }
            deleteTaskRecord((CommonDownloadTask) task);
        } else {
            super.cancelTask(task);
        }
    }



    /**
     * Returns false for tasks that are not CommonDownloadTask and for a listener already in the
     * list (compared by equals); returns true once the listener is added.
     */
    public boolean addTaskListener(@NonNull IDownloadTask task, @NonNull IDownloadListener listener) {
        if (task instanceof CommonDownloadTask) {
            List<IDownloadListener> list = listenersByTaskId.get(((CommonDownloadTask) task).getId());
            if (list == null) {
                list = new ArrayList<>();
                listenersByTaskId.put(((CommonDownloadTask) task).getId(), list);
            }
            if (list.contains(listener)) {
                return false;
            }
            return list.add(listener);
        }
        return false;
    }


    /**
     * Called from stateListener's Removed case, from cancelTask and from
     * CommonDownloadTask.delTaskRecord.
     */
    public void deleteTaskRecord(CommonDownloadTask task) {
        Log.d("TaskManagerDelegate4Common" , "del record " + task.getObjectURI());
        taskManager.getTaskQueue().removeTask(task);
        taskStore.removeTask(task);
        CommonDownloadDbHelper.getInstance(QRDownloadPluginManager.getInstance().getContext()).deleteTask(task);
        List<IDownloadListener> items = listenersByTaskId.get(task.getId());
        if (items != null) {
            // The list is emptied rather than removed, so a later addTaskListener for the same id
            // reuses it.
            items.clear();
        }
        String tempFilePath = task.getTempFilePath();
        File f = new File(tempFilePath);
        // A missing temp file, for example after TaskWorker4Common has renamed it, is skipped; the
        // result of delete is ignored.
        if (f.exists()) {
            f.delete();
        }
        QRDownloadPluginManager.getInstance().getNetStatusManager().clearContinueType(task);
    }
}
