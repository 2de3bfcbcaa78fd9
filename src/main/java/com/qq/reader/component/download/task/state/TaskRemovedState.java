/*
 * Built by TaskState.of for Removed; no action leads out of it.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

/**
 * A removed task accepts nothing more.
 */
public class TaskRemovedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskRemovedState() {
        super(TaskStateEnum.Removed);
    }

    @Override
    protected TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
        // Throws for every action, so TaskManager.performAction returns false and neither stores
        // nor notifies anything.
        return invalidStateChange(context);
    }
}
