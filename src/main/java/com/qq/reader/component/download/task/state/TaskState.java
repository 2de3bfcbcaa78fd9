/*
 * Maps each TaskStateEnum value to a fresh state object and runs a TaskStateContext's action
 * against it. next builds the state object for the context's initial state, lets its stateChange
 * do the work and pick the following state, and hands back only that state's enum. Subclasses
 * refuse an action by returning invalidStateChange.
 */
package com.qq.reader.component.download.task.state;

import com.qq.reader.component.download.task.TaskStateChangeException;
import com.qq.reader.component.download.task.TaskStateContext;

import java.io.Serializable;

/**
 * One state of a download task: stateChange runs the manager's work for an action and returns the next state.
 */
public abstract class TaskState implements Serializable {
    private static final long serialVersionUID = 1L;
    private final TaskStateEnum stateEnum;

    protected TaskState(TaskStateEnum stateEnum) {
        this.stateEnum = stateEnum;
    }

    public TaskStateEnum getStateEnum() {
        return stateEnum;
    }

    protected abstract TaskState stateChange(TaskStateContext context) throws TaskStateChangeException;

    /**
     * Always throws; it is declared to return TaskState so a subclass can write return
     * invalidStateChange(context). The message names both the action and this state.
     */
    protected TaskState invalidStateChange(TaskStateContext context) throws TaskStateChangeException {
        throw new TaskStateChangeException("action " + context.getAction() + " is not allowed in state " + stateEnum);
    }

    /** Entry used by the manager: the next state for the context's action. */
    public static TaskState of(TaskStateEnum e) {
        // A new object on every call; Prepared, and any value not listed, falls to
        // TaskPreparedState.
        switch (e) {
            case Started: return new TaskStartedState();
            case Paused: return new TaskPausedState();
            case Failed: return new TaskFailedState();
            case Finished: return new TaskFinishedState();
            case Removed: return new TaskRemovedState();
            case DeactivePrepared: return new TaskDeactivePreparedState();
            case DeactiveStarted: return new TaskDeactivateStartedState();
            case Installing: return new TaskInstallingState();
            case InstallCompleted: return new TaskInstallCompletedState();
            case InstallFailed: return new TaskInstallFailedState();
            case Uninstalled: return new TaskUninstallState();
            default: return new TaskPreparedState();
        }
    }

    /**
     * A TaskStateChangeException from stateChange passes straight to the caller, and in
     * TaskManager.performAction it makes the action return false.
     */
    public static TaskStateEnum next(TaskStateContext context) throws TaskStateChangeException {
        return of(context.getInitialState()).stateChange(context).getStateEnum();
    }
}
