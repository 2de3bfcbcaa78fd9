/*
 * Each instance is bound to one module type and takes that type's TaskManager at construction.
 * init loads the stored tasks from the manager's data provider into both taskStore and the
 * manager's queue. Calls to start, pause, resume, restart and cancel become TaskActionEnum actions
 * on that manager, and taskStore tracks which tasks the delegate holds. initialized gates loading,
 * so a second init does nothing until release clears the flag.
 */
package com.qq.reader.component.download.task;

import android.content.Context;

import com.qq.reader.component.download.task.state.TaskActionEnum;
import com.qq.reader.component.download.task.state.TaskStateEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a module's delegate: keeps the module's tasks (taskStore, loaded from the data provider at init)
 * and turns the callers' requests into actions of the module's TaskManager.
 */
public abstract class AbTaskManagerDelegate implements ITaskManagerDelegate {
    protected final Class<? extends TaskModuleType> taskModuleType;
    protected final TaskManager taskManager;
    protected final TaskStore taskStore = new TaskStore();
    /**
     * volatile so isInitialized sees the latest value without taking the lock.
     */
    private volatile boolean initialized = false;

    public AbTaskManagerDelegate(Class<? extends TaskModuleType> taskModuleType) {
        this.taskModuleType = taskModuleType;
        this.taskManager = TaskModuleCenter.obtainManager(taskModuleType);
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public synchronized boolean init(Context context) {
        if (initialized) {
            return false;
        }
        initialized = true;
        ITaskDataProvider provider = taskManager.getDataProvider();
        // Without a data provider nothing is loaded, and onTasksLoaded returns at once on null.
        List<Task> records = provider == null ? null : provider.getAllTasks();
        onTasksLoaded(records);
        return true;
    }

    /** Stored tasks come back paused if they were running when the app stopped. */
    protected void onTasksLoaded(List<Task> records) {
        if (records == null) {
            return;
        }
        for (Task task : records) {
            // Started and DeactiveStarted tasks come back as Paused; every other state is kept as
            // stored.
            if (task.getState() == TaskStateEnum.Started || task.getState() == TaskStateEnum.DeactiveStarted) {
                task.setState(TaskStateEnum.Paused);
            }
            taskStore.addTask(task);
            // Each task goes into both the store and the manager's queue.
            taskManager.getTaskQueue().addTask(task);
        }
    }

    /** Whether the module's task manager exists. */
    public synchronized boolean checkManagerExists() {
        return taskManager != null;
    }

    @Override
    public synchronized boolean release() {
        if (!initialized) {
            return false;
        }
        initialized = false;
        return true;
    }

    @Override
    public boolean isReleasable() {
        // Iterates over a copy, so concurrent adds or removes cannot break the loop. Any Started,
        // Prepared or DeactiveStarted task blocks release.
        for (Task task : taskStore.getTasks()) {
            if (task.getState() == TaskStateEnum.Started || task.getState() == TaskStateEnum.Prepared
                    || task.getState() == TaskStateEnum.DeactiveStarted) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean startTask(Task task) {
        // A null task, or one equal to a task already stored, is refused with false.
        if (task == null || taskStore.findTask(task) != null) {
            return false;
        }
        taskStore.addTask(task);
        return taskManager.addTask(task);
    }

    @Override
    public void pauseTask(Task task) {
        taskManager.performAction(task, TaskActionEnum.Pause);
    }

    @Override
    public void resumeTask(Task task) {
        // When the manager refuses Resume (returns false), the task is restarted from scratch
        // instead.
        if (!taskManager.performAction(task, TaskActionEnum.Resume)) {
            taskManager.performAction(task, TaskActionEnum.Restart);
        }
    }

    /** Starts the task again from its first byte. */
    public boolean restartTask(Task task) {
        return taskManager.performAction(task, TaskActionEnum.Restart);
    }

    @Override
    public void cancelTask(Task task) {
        // The manager removes the task first, then the store drops it.
        taskManager.performAction(task, TaskActionEnum.Remove);
        taskStore.removeTask(task);
    }

    @Override
    public List<Task> getTasks() {
        return taskStore.getTasks();
    }

    /** The tasks of the module, known by equality. */
    public static class TaskStore {
        /**
         * contains, indexOf and remove all go by equals, so equality of Task decides duplicates.
         */
        private final List<Task> tasks = new ArrayList<>();

        public synchronized void addTask(Task task) {
            if (!tasks.contains(task)) tasks.add(task);
        }

        public synchronized Task findTask(Task task) {
            int i = tasks.indexOf(task);
            // Returns the stored instance, which may be a different object from the argument.
            return i < 0 ? null : tasks.get(i);
        }

        public synchronized boolean removeTask(Task task) {
            return tasks.remove(task);
        }

        public synchronized List<Task> getTasks() {
            // A copy, so callers can iterate it while the store changes.
            return new ArrayList<>(tasks);
        }
    }
}
