package com.qq.reader.cservice.download.app;

import com.qq.reader.component.download.task.TaskModuleType;

/**
 * App (apk) downloads started from ads.
 */
public class TaskModuleTypeApp implements TaskModuleType {
}
