package com.qq.reader.component.download.common;

import com.qq.reader.component.download.task.TaskModuleType;

/**
 * Plain file downloads (SimpleDownloader).
 */
public class TaskModuleType4Common implements TaskModuleType {
}
