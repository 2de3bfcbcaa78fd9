package com.qq.reader.component.download.task;

import java.util.List;

/**
 * Where the tasks of a module are stored between runs.
 */
public interface ITaskDataProvider {
    List<Task> getAllTasks();

    boolean createTask(Task task);

    void saveTask(Task task);

    void updateTask(Task task);

    void removeTask(TaskStateContext context);

    /** Drops the stored record of the task; its files stay. */
    default void removeTask(Task task) {
    }
}
