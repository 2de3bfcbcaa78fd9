/*
 * Transitions for Paused, which Prepared, Started and both deactivated states move to on Pause.
 * Restart and Resume go to Prepared, Remove goes to Removed, and Finish lets a paused task
 * complete.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

/**
 * 暂停状态
 *
 */
public class TaskPausedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskPausedState() {
        super(TaskStateEnum.Paused);
    }

    @Override
    public TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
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
            case Finish:
            	context.getManager().finishTask(context.getTask());
                return new TaskFinishedState();
            // Pause has no case here, so pausing an already paused task goes to
            // invalidStateChange.
            default:
                return invalidStateChange(context);
        }
    }
}
