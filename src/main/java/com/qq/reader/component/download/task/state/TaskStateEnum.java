/*
 * Task.setState(int) maps stored ordinals back by position, so reordering these values changes
 * stored states.
 */
package com.qq.reader.component.download.task.state;

public enum TaskStateEnum {
    Prepared,
    Started,
    Paused,
    Failed,
    Finished,
    Removed,
    DeactivePrepared,
    DeactiveStarted,
    Installing,
    InstallCompleted,
    InstallFailed,
    Uninstalled
}
