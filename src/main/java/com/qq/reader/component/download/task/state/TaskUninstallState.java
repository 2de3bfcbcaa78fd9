/*
 * Transitions for Uninstalled. Install reinstalls, InstallComplete marks the install done through
 * onInstallCompleted, Restart goes to Prepared, and Remove goes to Removed.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

public class TaskUninstallState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskUninstallState() {
        super(TaskStateEnum.Uninstalled);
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
            case InstallComplete:
            	context.getManager().onInstallCompleted(context.getTask());
                return new TaskInstallCompletedState();
            // There is no Uninstall case, so a second Uninstall goes to invalidStateChange.
            default:
                return invalidStateChange(context);
        }
    }
}
