/*
 * Actions passed to TaskManager.performAction; the task's current state accepts or rejects each
 * one.
 */
package com.qq.reader.component.download.task.state;

public enum TaskActionEnum {
    Start,
    Pause,
    Resume,
    Restart,
    Remove,
    Err,
    Receive,
    Finish,
    Activate,
    Deactivate,
    Install,
    InstallComplete,
    InstallFailed,
    Uninstall
}
