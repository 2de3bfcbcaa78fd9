package com.qq.reader.component.download.readertask;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

/**
 * Runs the download component's background work off the calling thread: local work (file
 * clean-up) on the app's short task executor, requests (reports to the server) on its network
 * executor.
 */
public class TaskHandler {

    private static final TaskHandler INSTANCE = new TaskHandler();

    private TaskHandler() {
    }

    public static TaskHandler getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        ReaderTaskHandler.getInstance().runTask(runnable);
    }

    public void addTask(Runnable request) {
        ReaderTaskHandler.getInstance().addTask(new ReaderNetTask(request));
    }
}
