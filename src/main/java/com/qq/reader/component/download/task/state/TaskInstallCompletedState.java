/*
 * Transitions for InstallCompleted. Install runs the install again, Restart goes back to Prepared,
 * Uninstall calls uninstallTask and goes to Uninstalled, and Remove goes to Removed.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

public class TaskInstallCompletedState extends TaskState {
    private static final long serialVersionUID = 1L;

    public TaskInstallCompletedState() {
        super(TaskStateEnum.InstallCompleted);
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
            // Restart downloads again from Prepared, even after a completed install.
            case Restart:
            	context.getManager().restartTask(context.getTask());
            	return new TaskPreparedState();
            case Uninstall:
            	context.getManager().uninstallTask(context.getTask());
            	return new TaskUninstallState();
            default:
                return invalidStateChange(context);
        }
    }
}
