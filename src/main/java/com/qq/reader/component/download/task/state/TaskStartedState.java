/*
 * Transitions for a running task. Progress, Finish, Err, Pause, Deactivate and Remove are handled
 * here, and each change except Receive calls the manager first.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

public class TaskStartedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskStartedState() {
        super(TaskStateEnum.Started);
    }

    @Override
    public TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
        switch (context.getAction()) {
            case Deactivate:
            	// The resulting state remembers the task was started, unlike DeactivePrepared.
            	context.getManager().deactivateStartedTask(context.getTask());
                return new TaskDeactivateStartedState();
            case Pause:
            	context.getManager().pauseTask(context.getTask());
                return new TaskPausedState();
            case Err:
            	context.getManager().failTask(context.getTask());
                return new TaskFailedState();
            // Receive calls no manager method and returns this same instance, so the task stays
            // Started.
            case Receive:
                return this;
            case Finish:
            	context.getManager().finishTask(context.getTask());
                return new TaskFinishedState();
            case Remove:
            	context.getManager().removeTask(context.getTask());
				return new TaskRemovedState();
             default:
                return invalidStateChange(context);
        }
    }
}
