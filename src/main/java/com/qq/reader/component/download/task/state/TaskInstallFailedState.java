package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

/**
 * Transitions for InstallFailed. It allows retrying Install, Restart to Prepared, Remove,
 * Uninstall, and a direct InstallComplete.
 */
public class TaskInstallFailedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskInstallFailedState() {
        super(TaskStateEnum.InstallFailed);
    }

    @Override
    protected TaskState stateChange(TaskStateContext context) throws TaskStateChangeException {
        switch (context.getAction()) {
        	case Remove:
        		context.getManager().removeTask(context.getTask());
        		return new TaskRemovedState();
        	case Install:
        		context.getManager().installTask(context.getTask());
                return new TaskInstallingState();
            case Restart:
            	context.getManager().restartTask(context.getTask());
                return new TaskPreparedState();
            // Marks the install done without passing through Installing; onInstallCompleted is the
            // same call Installing makes.
            case InstallComplete:
            	context.getManager().onInstallCompleted(context.getTask());
                return new TaskInstallCompletedState();
            case Uninstall:
            	context.getManager().uninstallTask(context.getTask());
            	return new TaskUninstallState();
            default:
                return invalidStateChange(context);
        }
    }
}
