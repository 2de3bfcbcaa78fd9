/*
 * Transitions for Failed, which Prepared and Started move to on Err. Restart and Resume both lead
 * back to Prepared but call different manager methods, and Remove goes to Removed.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

public class TaskFailedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskFailedState() {
        super(TaskStateEnum.Failed);
    }

    @Override
    protected TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
        switch (context.getAction()) {
            case Restart:
            	context.getManager().restartTask(context.getTask());
            	return new TaskPreparedState();
            case Resume:
            	context.getManager().resumeTask(context.getTask());
            	return new TaskPreparedState();
            case Remove:
            	context.getManager().removeTask(context.getTask());
            	return new TaskRemovedState();
            // No Pause or Start here, so those actions go to invalidStateChange.
            default:
                return invalidStateChange(context);
        }
    }
}
