/*
 * Transitions while an install runs. InstallComplete and InstallFailed report the outcome through
 * the manager's callbacks, while Remove and Restart abandon it.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

public class TaskInstallingState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskInstallingState() {
        super(TaskStateEnum.Installing);
    }

    @Override
    protected TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
        switch (context.getAction()) {
        	case InstallComplete:
        		context.getManager().onInstallCompleted(context.getTask());
        		return new TaskInstallCompletedState();
        	case InstallFailed:
        		context.getManager().onInstallFailed(context.getTask());
        		return new TaskInstallFailedState();
        	case Remove:
        		context.getManager().removeTask(context.getTask());
        		return new TaskRemovedState();
        	case Restart:
        		context.getManager().restartTask(context.getTask());
        		return new TaskPreparedState();
            // There is no Install case, so a second Install during installing goes to
            // invalidStateChange.
            default:
                return invalidStateChange(context);
        }
    }
}
