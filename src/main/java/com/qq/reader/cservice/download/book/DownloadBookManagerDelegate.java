package com.qq.reader.cservice.download.book;

import com.qq.reader.component.download.task.AbTaskManagerDelegate;
import com.qq.reader.component.download.task.TaskModuleType;

/**
 * The whole-book module's delegate: starts, pauses, resumes and cancels the book downloads.
 */
public class DownloadBookManagerDelegate extends AbTaskManagerDelegate {
    public DownloadBookManagerDelegate(Class<? extends TaskModuleType> taskModuleType) {
        super(taskModuleType);
    }
}
