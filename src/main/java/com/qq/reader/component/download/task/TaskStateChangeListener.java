/*
 * TaskManager calls it outside its lock for the new state's listeners.
 */
package com.qq.reader.component.download.task;

public interface TaskStateChangeListener {
    void onStateChanged(TaskStateContext context);
}
