/*
 * Transitions for Finished, which Started and Paused move to on Finish. Restart goes back to
 * Prepared, Remove goes to Removed, and Install starts the install cycle.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

public class TaskFinishedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskFinishedState() {
        super(TaskStateEnum.Finished);
    }

    @Override
    public TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
        switch (context.getAction()) {
            case Restart:
            	context.getManager().restartTask(context.getTask());
                return new TaskPreparedState();
            case Remove:
            	context.getManager().removeTask(context.getTask());
                return new TaskRemovedState();
            // After installTask the task sits in Installing until an InstallComplete or
            // InstallFailed action arrives.
            case Install:
            	context.getManager().installTask(context.getTask());
                return new TaskInstallingState();
            default:
                return invalidStateChange(context);
        }
    }
}
