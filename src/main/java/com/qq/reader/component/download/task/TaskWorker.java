/*
 * Abstract Runnable base that pairs a task with its manager; subclasses supply run. pause() only
 * sets a volatile flag and logs, it does not interrupt the thread, so stopping depends on run code
 * checking isPaused.
 */
package com.qq.reader.component.download.task;

import com.qq.reader.component.download.custom.LogImpl;

/**
 * 任务工人,线程的执行体。注意在工人执行过程中，需要保证任务状态是正确的。
 *
 */
public abstract class TaskWorker implements Runnable {
    protected TaskManager manager;
    /** 执行的任务 */
    private Task task;
    /** 暂停位，true时表示暂停线程 */
    private volatile boolean paused = false;

    public TaskWorker(TaskManager manager, Task task) {
        this.task = task;
        this.manager = manager;
    }
    
    /**
     * Log prefix built from the current thread's name and the concrete class's simple name, e.g.
     * "Thread = worker-1 SomeWorker.".
     */
    protected String describeThread(){
        return "Thread = " + Thread.currentThread().getName() + " " + this.getClass().getSimpleName() + ".";
    }

    public Task getTask() {
        return task;
    }

    /**
     * The flag is volatile, so a pause() made on another thread is seen here.
     */
    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        LogImpl.log(describeThread()+"pause", "paused switch is set, waiting for pause this thread.");
    }
}
