/*
 * Transitions for Prepared, where Restart, Resume and Activate from other states land. Start
 * launches the task, Deactivate parks it in DeactivePrepared, Err fails it, and Pause and Remove
 * behave as elsewhere.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

public class TaskPreparedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskPreparedState() {
        super(TaskStateEnum.Prepared);
    }

    @Override
    public TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
        switch (context.getAction()) {
            case Start:
            	context.getManager().startTask(context.getTask());
                return new TaskStartedState();
            case Remove:
            	context.getManager().removeTask(context.getTask());
                return new TaskRemovedState();
            case Pause:
            	context.getManager().pauseTask(context.getTask());
                return new TaskPausedState();
            // This uses deactivatePreparedTask, distinct from Started's deactivateStartedTask, and
            // each leads to its own deactivated state.
            case Deactivate:
            	context.getManager().deactivatePreparedTask(context.getTask());
                return new TaskDeactivePreparedState();
            case Err:
            	context.getManager().failTask(context.getTask());
                return new TaskFailedState();
            default:
                return invalidStateChange(context);
        }
    }
}
