/*
 * Transitions for DeactivePrepared, which Prepared moves to on Deactivate. Activate and Resume
 * call activateTask and return to Prepared, Pause goes to Paused, Remove goes to Removed, and
 * anything else goes to invalidStateChange.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

public class TaskDeactivePreparedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskDeactivePreparedState() {
        super(TaskStateEnum.DeactivePrepared);
    }

    @Override
    protected TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
        switch (context.getAction()) {
            case Activate:
            	context.getManager().activateTask(context.getTask());
            	return new TaskPreparedState();
            // Resume reactivates, the same as Activate, rather than calling resumeTask.
            case Resume:
            	context.getManager().activateTask(context.getTask());
            	return new TaskPreparedState();
            case Remove:
            	context.getManager().removeTask(context.getTask());
            	return new TaskRemovedState();
            case Pause:
            	context.getManager().pauseTask(context.getTask());
            	return new TaskPausedState();
            default:
                return invalidStateChange(context);
        }
    }
}
