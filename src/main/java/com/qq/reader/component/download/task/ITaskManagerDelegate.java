package com.qq.reader.component.download.task;

import android.content.Context;

import java.util.List;

/**
 * What a module offers its callers: start, pause, resume and cancel its tasks.
 */
public interface ITaskManagerDelegate {
    boolean init(Context context);

    boolean release();

    boolean isReleasable();

    boolean startTask(Task task);

    void pauseTask(Task task);

    void resumeTask(Task task);

    void cancelTask(Task task);

    List<Task> getTasks();
}
