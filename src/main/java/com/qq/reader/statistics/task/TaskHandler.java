package com.qq.reader.statistics.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the selector's tasks one after another on a worker thread of its own. */
public class TaskHandler {

    private static final TaskHandler INSTANCE = new TaskHandler();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "spider-task");
        t.setDaemon(true);
        return t;
    });

    private TaskHandler() {
    }

    public static TaskHandler b() {
        return INSTANCE;
    }

    /** Queues task. */
    public void a(BaseTask<?, ?> task) {
        executor.execute(task);
    }
}
