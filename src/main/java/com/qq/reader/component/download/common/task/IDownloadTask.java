/*
 * Handle returned by download(); calling start() sends the task to the manager to start or resume.
 */
package com.qq.reader.component.download.common.task;

public interface IDownloadTask {
    public void start();
}
