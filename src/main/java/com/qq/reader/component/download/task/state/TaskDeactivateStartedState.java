/*
 * Transitions for a task in DeactiveStarted, which Started moves to on Deactivate. Activate and
 * Resume both call activateTask and go to Prepared, Pause goes to Paused, Remove goes to Removed,
 * and any other action goes to invalidStateChange.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

public class TaskDeactivateStartedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskDeactivateStartedState(){
        super(TaskStateEnum.DeactiveStarted);
    }
    
    @Override
    protected TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
        // Each case calls the manager before returning a new state object, so if the manager
        // throws, no new state is returned.
        switch (context.getAction()) {
            case Activate:
                context.getManager().activateTask(context.getTask());
                return new TaskPreparedState();
            // Resume is handled exactly like Activate here, not with resumeTask as in Paused and
            // Failed.
            case Resume:
                context.getManager().activateTask(context.getTask());
                return new TaskPreparedState();
            case Pause:
                context.getManager().pauseTask(context.getTask());
                return new TaskPausedState();
            case Remove:
            	context.getManager().removeTask(context.getTask());
				return new TaskRemovedState();
           default:
                return invalidStateChange(context);
        }
    }
}
