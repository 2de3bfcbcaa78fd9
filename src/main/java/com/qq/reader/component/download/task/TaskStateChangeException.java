package com.qq.reader.component.download.task;

/**
 * An action that the task's current state does not accept.
 */
public class TaskStateChangeException extends Exception {
    private static final long serialVersionUID = 1L;

    public TaskStateChangeException(String message) {
        super(message);
    }
}
