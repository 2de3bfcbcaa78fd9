/*
 * Holds three pieces of shared state under the manager's own lock: the queue of known tasks, the
 * map of running workers whose size is the number of busy slots, and the listeners for each state.
 * Callers add tasks with addTask or drive them with performAction. The state objects call back
 * into the public work methods such as startTask or pauseTask while performAction still holds the
 * lock, which Java allows because monitors are reentrant. Storage and listener calls happen after
 * the lock is released, and any result other than Started runs scheduleNext to fill a freed slot.
 */
package com.qq.reader.component.download.task;

import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.task.state.TaskActionEnum;
import com.qq.reader.component.download.task.state.TaskState;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.qq.reader.component.download.utils.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the tasks of one module: every action goes through the task's state (performAction), the
 * state calls back here to do the work (start a worker, pause it ...), the new state is stored and the
 * listeners of that state are told. At most maxThreadCount tasks download at once; the others wait.
 */
public class TaskManager {
    private static final String TAG = "TaskManager";

    /**
     * At least 1, as the constructor enforces; scheduleNext stops starting tasks once workers
     * holds this many entries.
     */
    private final int maxThreadCount;
    private final ExecutorService executor;
    private final TaskQueue taskQueue = new TaskQueue();
    /**
     * Task.equals compares only objectURI, so two tasks with the same URI share one entry here. An
     * entry counts as a busy slot until stopWorker or onWorkerFinished removes it.
     */
    private final Map<Task, TaskWorker> workers = new HashMap<>();
    /**
     * Each list holds a given listener at most once, and only the list of the new state is told of
     * a change.
     */
    private final Map<TaskStateEnum, List<TaskStateChangeListener>> listeners = new EnumMap<>(TaskStateEnum.class);
    private ITaskDataProvider dataProvider;

    public TaskManager(int maxThreadCount) {
        // A count of 0 or below becomes 1, so new TaskManager(0) runs one download at a time on a
        // one-thread pool.
        this.maxThreadCount = Math.max(1, maxThreadCount);
        this.executor = Executors.newFixedThreadPool(this.maxThreadCount);
    }

    public void setDataProvider(ITaskDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public ITaskDataProvider getDataProvider() {
        return dataProvider;
    }

    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public synchronized void addStateChangeListener(TaskStateEnum[] states, TaskStateChangeListener listener) {
        for (TaskStateEnum s : states) {
            List<TaskStateChangeListener> list = listeners.get(s);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(s, list);
            }
            // Adding the same listener twice for a state is ignored, so it is called once per
            // change.
            if (!list.contains(listener)) list.add(listener);
        }
    }

    public synchronized void removeStateChangeListener(TaskStateEnum[] states, TaskStateChangeListener listener) {
        for (TaskStateEnum s : states) {
            List<TaskStateChangeListener> list = listeners.get(s);
            if (list != null) list.remove(listener);
        }
    }

    public void addTaskStateChangeListener(TaskStateEnum state, TaskStateChangeListener listener) {
        addStateChangeListener(new TaskStateEnum[]{state}, listener);
    }

    public void removeTaskStateChangeListener(TaskStateEnum state, TaskStateChangeListener listener) {
        removeStateChangeListener(new TaskStateEnum[]{state}, listener);
    }

    /** Adds a new task (stored by the data provider) and starts it when a download slot is free. */
    public boolean addTask(Task task) {
        // When storage refuses the task it is neither queued nor started; without a data provider
        // nothing is stored.
        if (dataProvider != null && !dataProvider.createTask(task)) {
            return false;
        }
        // Forced to Prepared because scheduleNext only picks Prepared tasks.
        task.setState(TaskStateEnum.Prepared);
        // TaskQueue ignores a task whose URI equals one already queued, yet this method still
        // returns true.
        taskQueue.addTask(task);
        scheduleNext();
        return true;
    }

    /** Runs one action on a task; false when its state does not accept it. */
    public boolean performAction(Task task, TaskActionEnum action) {
        TaskStateContext context = new TaskStateContext(this, task, action);
        TaskStateEnum next;
        try {
            // The state change, and any manager work it triggers, runs under the manager's lock,
            // so actions on different tasks do not interleave.
            synchronized (this) {
                next = TaskState.next(context);
                context.setState(next);
            }
        } catch (TaskStateChangeException e) {
            // A rejected action leaves storage and listeners untouched.
            Log.d(TAG, "performAction " + action + " on " + task.getName() + ": " + e.getMessage());
            return false;
        }
        if (dataProvider != null) {
            // Removed deletes the stored record through the context, Receive changes are not
            // written, and every other accepted action updates the stored task.
            if (next == TaskStateEnum.Removed) {
                dataProvider.removeTask(context);
            } else if (action != TaskActionEnum.Receive) {
                dataProvider.updateTask(task);
            }
        }
        // Listeners run after storage and outside the lock.
        notifyListeners(context);
        // Skipped for Started so that the Start issued by scheduleNext does not call scheduleNext
        // again; that method's own loop keeps filling slots.
        if (next != TaskStateEnum.Started) {
            scheduleNext();
        }
        return true;
    }

    private void notifyListeners(TaskStateContext context) {
        List<TaskStateChangeListener> list;
        synchronized (this) {
            // The list is copied under the lock, so a listener may add or remove listeners while
            // it is being called without a ConcurrentModificationException.
            List<TaskStateChangeListener> registered = listeners.get(context.getState());
            list = registered == null ? new ArrayList<TaskStateChangeListener>() : new ArrayList<>(registered);
        }
        for (TaskStateChangeListener l : list) {
            l.onStateChanged(context);
        }
    }

    /** Starts waiting tasks while download slots are free. */
    private void scheduleNext() {
        // Example with maxThreadCount 2 and one worker running: the first Prepared task without a
        // worker is started, the map grows to 2 and the next pass returns. The loop also ends when
        // no candidate is left or when its Start is rejected.
        while (true) {
            Task next = null;
            // The choice is made under the lock, but the Start runs after the lock is released,
            // because performAction takes the lock itself and calls listeners outside it.
            synchronized (this) {
                if (workers.size() >= maxThreadCount) return;
                for (Task t : taskQueue.getTasks()) {
                    if (t.getState() == TaskStateEnum.Prepared && !workers.containsKey(t)) {
                        next = t;
                        break;
                    }
                }
            }
            if (next == null || !performAction(next, TaskActionEnum.Start)) return;
        }
    }

    // ---- work done on state changes (called by the states) ----

    public synchronized void startTask(Task task) {
        // No thread is passed, so the worker runs on the pool. When no worker is made, nothing is
        // recorded and no slot is taken.
        TaskWorker worker = TaskModuleCenter.createWorker(this, task, null, QRDownloadPluginManager.getInstance().getContext());
        if (worker != null) {
            workers.put(task, worker);
            executor.execute(worker);
        }
    }

    private synchronized void stopWorker(Task task) {
        // Removed before pausing, so the slot is free as soon as the state change ends.
        TaskWorker worker = workers.remove(task);
        if (worker != null) worker.pause();
    }

    /** Called by a worker that has ended, however it ended. */
    public synchronized void onWorkerFinished(Task task) {
        // Frees the slot only; waiting tasks start at the next addTask or the next performAction
        // that does not end in Started.
        workers.remove(task);
    }

    public void pauseTask(Task task) {
        stopWorker(task);
    }

    public void resumeTask(Task task) {
        // Only requeues the task; a slot is given only by scheduleNext, which needs the task to be
        // Prepared.
        taskQueue.addTask(task);
    }

    public void restartTask(Task task) {
        stopWorker(task);
        // Both values are reset because setCurrentSize(0) sets progress only when size is above 0,
        // so setProgress(0) covers an unknown size.
        if (task instanceof NetCommonTask) {
            ((NetCommonTask) task).setCurrentSize(0);
            ((NetCommonTask) task).setProgress(0);
        }
        taskQueue.addTask(task);
    }

    public void removeTask(Task task) {
        stopWorker(task);
        // Stopped first, so no worker of the task stays in the map once it leaves the queue.
        taskQueue.removeTask(task);
    }

    public void failTask(Task task) {
        stopWorker(task);
    }

    public void finishTask(Task task) {
        stopWorker(task);
    }

    public void activateTask(Task task) {
        taskQueue.addTask(task);
    }

    public void deactivateStartedTask(Task task) {
        stopWorker(task);
    }

    public void deactivatePreparedTask(Task task) {
    }

    public void installTask(Task task) {
    }

    public void uninstallTask(Task task) {
    }

    public void onInstallCompleted(Task task) {
    }

    public void onInstallFailed(Task task) {
    }

    /** The tasks known to this manager, in the order they were added. */
    public static class TaskQueue {
        /**
         * The order of addition decides which Prepared task scheduleNext starts first.
         */
        private final List<Task> tasks = new ArrayList<>();

        public synchronized void addTask(Task task) {
            // contains uses Task.equals, so a second task with the same URI is dropped.
            if (!tasks.contains(task)) tasks.add(task);
        }

        public synchronized boolean removeTask(Task task) {
            return tasks.remove(task);
        }

        public synchronized List<Task> getTasks() {
            // Returns a copy, so callers can iterate while other threads add or remove tasks.
            return new ArrayList<>(tasks);
        }
    }
}
