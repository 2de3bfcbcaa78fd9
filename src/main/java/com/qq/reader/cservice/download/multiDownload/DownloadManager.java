/*
 * Queues download tasks across three vectors: allTasks is the list users see, waitingTasks holds
 * paused or queued tasks, and runningTasks holds the task that is downloading. A task is started
 * only when runningTasks is empty, or after the task at its head has been stopped, so one task
 * downloads at a time. enqueueTask and removeTask move tasks between the vectors under taskLock.
 * onTaskFinished retires a task and then either promotes the next waiting one or cancels them all.
 * Subclasses hear of every change through the abstract hooks, and nothing here adds to allTasks.
 */
package com.qq.reader.cservice.download.multiDownload;

import android.content.Context;

import com.xx.reader.ReaderApplication;

import java.util.Vector;

/**
 * 多任务下载的管理类 派生类需要实现具体的动作
 */
public abstract class DownloadManager {

    /**
     * 真实的任务列表，如果用户暂停了一些任务，这些任务实际上还是需要被显示在下载列表的，管理对象这里就是存放这种数据。
     */
    protected Vector<DownloadTask> allTasks = new Vector<DownloadTask>();
    /**
     * 等待列表 所有因为用户手动暂停的任务，和因为并发数超过限制的任务都处在等待的状态。当下载停止之后，需要从这个列表中取出下一个任务 开始下载。
     */
    protected final Vector<DownloadTask> waitingTasks = new Vector<DownloadTask>();
    /**
     * 正在下载的任务
     */
    protected final Vector<DownloadTask> runningTasks = new Vector<DownloadTask>();

    /**
     * 控制对running task的所有操作 包括从running task中添加删除以及相关的操作 保持原子.
     */
    protected final Object taskLock = new Object();

    //记录删除任务时的队列索引的锁
    private final Object indexLock = new Object();


    /**
     * Both counters go up together, and only when onTaskFinished sees a task in
     * TASK_STATE_FINISHED; nothing shown resets them.
     */
    protected int finishedCount = 0;
    protected int completedCount = 0;
    protected Context context;


    /**
     * 生成一个管理对象。
     */
    public DownloadManager(boolean flag) {
        context = ReaderApplication.getApplicationImp();
    }

    /**
     * Matching uses DownloadTask.equals, which each subclass defines, so a separate object with
     * the same identity counts as a match.
     */
    private int indexOfTask(Vector<DownloadTask> list, DownloadTask task) {
        if (task == null || list == null)
            return -1;
        for (int i = 0; i < list.size(); ++i) {
            if (task.equals(list.elementAt(i)))
                return i;
        }
        return -1;
    }

    /**
     * Returns the instance stored in the list, which can be a different object from the argument;
     * callers swap to it so the queued instance is the one that runs.
     */
    private DownloadTask findTask(Vector<DownloadTask> list, DownloadTask task) {
        int index = indexOfTask(list, task);
        if (index >= 0 && index < list.size())
            return list.elementAt(index);
        return null;
    }

    /**
     * Takes no lock itself; removeTask and onTaskFinished call it while holding taskLock. The
     * oldest waiting task is started only when nothing is running.
     */
    private void startNextWaiting() {
            if (runningTasks.size() < 1) {
                if (waitingTasks.size() > 0) {
                    DownloadTask waitingTask = waitingTasks.remove(0);
                    waitingTask.setPaused(false);
                    // running, the download task will be really started.
                    startTask(waitingTask);
                }
            }
    }

    /**
     * onTaskStarting runs before the task joins runningTasks and before task.start(), so the
     * subclass sees the task before any progress arrives.
     */
    private void startTask(DownloadTask task) {
        // notify subclass task state changed.
        onTaskStarting(task);
        // start the task.
        runningTasks.add(task);
        task.start();
    }

    /**
     * The task leaves runningTasks even when stop() does nothing because canStop() is false.
     * onTaskDeleted is reached only when deleteData is true.
     */
    private void stopTask(DownloadTask task, boolean deleteData) {
        task.stop();
        runningTasks.remove(task);

        if (deleteData) {
            onTaskDeleted(task);
        }
    }




    /**
     * Running tasks get cancelSplit() and then stop(); the three vectors are then cleared without
     * any subclass hook or notifyTaskUpdated call.
     */
    public void releaseAll() {
        for (int i = 0; i < runningTasks.size(); i++) {
            runningTasks.elementAt(i).cancelSplit();
            runningTasks.elementAt(i).stop();
        }

        allTasks.clear();
        waitingTasks.clear();
        runningTasks.clear();
    }

    /**
     * 通知列表框内容更新
     */
    public void updateTask(DownloadTask task) {
        notifyTaskUpdated(task);
    }

    /**
     * Hands back the allTasks vector itself, so callers see later changes to it.
     */
    public Vector<DownloadTask> getTasks() {
        synchronized (taskLock) {
            return allTasks;
        }
    }

    /**
     * 从列表中删除一个任务。 如果任务正在下载，则停止此任务。 不影响其他任务。
     */
    public void removeTask(DownloadTask task, boolean b) {
        // A running task is stopped and the next waiting task takes its place. A waiting task is
        // only unpaused and dropped from waitingTasks, and is never started.
        synchronized (taskLock) {
            if (task != null) {
                DownloadTask t = findTask(runningTasks, task);
                if (t != null) {
                    stopTask(t, b);
                    startNextWaiting();
                } else {
                    t = findTask(waitingTasks, task);
                    if (t != null) {
                        t.setPaused(false);
                        waitingTasks.remove(t);
                    }
                }
                // t is null when the task was in neither list, and notifyTaskUpdated still
                // receives that null.
                notifyTaskUpdated(t);
            }
        }
    }

    /**
     * 停止所有的任务。 注意，这是一个异步调用，也就是说，有可能无法立即停止。
     */
    public void pauseAll() {
        for (int i = 0; i < allTasks.size(); i++) {
            DownloadTask t = allTasks.elementAt(i);
            // Finished tasks are skipped. Every other task is marked paused and queued once; the
            // contains check stops duplicate entries.
            if (t.getState() != DownloadTask.TASK_STATE_FINISHED) {
                t.setPaused(true);
                if (!waitingTasks.contains(t))
                    waitingTasks.add(t);
            }
        }
        startNextWaiting();
        notifyTaskUpdated(null);
    }

    /**
     * 从下载列表中删除该条目
     *
     * @param dt
     *            被删除的任务
     */
    public void deleteTask(DownloadTask dt) {
        // The index is read from allTasks under indexLock and then passed to onTaskRemovedAt.
        // Removing the entry is left to the subclass; nothing here changes the vector.
        int idx = -1;
        synchronized (indexLock) {
            idx = allTasks.indexOf(dt);
        } // sync
        if (idx >= 0) {
            synchronized (indexLock) {
                onTaskRemovedAt(dt, idx);
            }
        }
    }

    public void enqueueTask(DownloadTask task, boolean ePartialContent) {
        synchronized (taskLock) {
            // A task already in runningTasks is ignored and gets no update notice.
            if (task != null && findTask(runningTasks, task) == null) {
                // With nothing running, the task starts at once, and any equal entry in
                // waitingTasks is taken out first so it is not started again later.
                if (runningTasks.size() < 1) {
                    DownloadTask t = findTask(waitingTasks, task);
                    if (t != null) {
                        t.setPaused(false);
                        // triger to down in priority.
                        waitingTasks.remove(t);
                        task = t;
                    }
                    // running, the download task will be really started.
                    startTask(task);
                } else if (ePartialContent) {
                    // ePartialContent lets the new task take over. For example, with A running and
                    // B enqueued, A is stopped with its data kept, B starts, and A is paused and
                    // appended to waitingTasks.
                    DownloadTask lastRunning = runningTasks.elementAt(0);
                    stopTask(lastRunning, false);
                    DownloadTask t = findTask(waitingTasks, task);
                    if (t != null) {
                        t.setPaused(false);
                        // triger to down in priority.
                        waitingTasks.remove(t);
                        task = t;
                    }
                    // running, the download task will be really started.
                    startTask(task);
                    if (lastRunning != null) {
                        lastRunning.setPaused(true);
                        waitingTasks.add(lastRunning);
                    }
                } else {
                    // Without the takeover flag, B is paused and appended only if no equal task is
                    // already waiting, so repeated calls do not queue it twice.
                    DownloadTask t = findTask(waitingTasks, task);
                    // can not run immediately
                    if (t == null) {
                        task.setPaused(true);
                        waitingTasks.add(task);
                    }
                }

                notifyTaskUpdated(task);
            }
        }
    }

    /**
     * Drains from the tail. Each task is unpaused and then cancel() marks it as an error with code
     * -6.
     */
    protected void cancelWaiting() {
        while (waitingTasks.size() > 0) {
            DownloadTask t = waitingTasks.remove(waitingTasks.size() - 1);
            t.setPaused(false);
            t.cancel();
        }
    }

    /**
     * Tasks not found in runningTasks are ignored, so a second report for the same task has no
     * effect.
     */
    public void onTaskFinished(DownloadTask task, boolean cancelWaiting) {
        synchronized (taskLock) {
            // 在running中找到此任务则处理，否则不处理
            DownloadTask t = findTask(runningTasks, task);
            if (t != null) {
                // Success is read from the task's own state, which DownloadTask sets to
                // TASK_STATE_FINISHED after its temporary file is renamed.
                boolean succ = (t.getState() == DownloadTask.TASK_STATE_FINISHED);
                /**
                 * 下载完成，移出正在下载列表
                 */
                if (succ) {
                    ++completedCount;
                    ++finishedCount;
                    // notify subclass.
                    onTaskSucceeded(t);

                    runningTasks.remove(t);
                } else {
                    // A task that ends in any other state is stopped with deleteData true, so
                    // onTaskDeleted fires before onTaskDone.
                    stopTask(t, true);
                }
                onTaskDone(t, succ);
                // start next task.
                if (cancelWaiting)
                    cancelWaiting();
                else
                    startNextWaiting();
                // 如果等待队列已空，则通知UI
                if (runningTasks.size() == 0 && waitingTasks.size() == 0) {
                    // onAllTasksFinished replaces the per-task update when both queues are empty,
                    // so in that case the subclass gets no notifyTaskUpdated call for this task.
                    onAllTasksFinished();
                } else {
                    notifyTaskUpdated(t);
                }
            }
        }
    }

    protected abstract void onTaskSucceeded(DownloadTask task);

    protected abstract void onAllTasksFinished();

    protected abstract void onTaskDone(DownloadTask task, boolean succ);

    protected abstract void onTaskDeleted(DownloadTask task);

    protected abstract void onTaskStarting(DownloadTask task);

    public abstract void notifyTaskUpdated(DownloadTask task);

    protected abstract void onTaskRemovedAt(DownloadTask task, int index);
}
