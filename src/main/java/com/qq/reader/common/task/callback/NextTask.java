package com.qq.reader.common.task.callback;

/**
 * A task that waits for something else to end first (for example the add-to-shelf dialog) and
 * is then executed.
 */
public interface NextTask {
    void execute();
}
