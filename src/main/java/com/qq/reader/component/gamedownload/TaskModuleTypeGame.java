package com.qq.reader.component.gamedownload;

import com.qq.reader.component.download.task.TaskModuleType;

/**
 * Game (apk) downloads.
 */
public class TaskModuleTypeGame implements TaskModuleType {
}
