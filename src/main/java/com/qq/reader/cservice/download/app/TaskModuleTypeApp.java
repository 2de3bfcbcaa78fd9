package com.qq.reader.cservice.download.app;

import com.qq.reader.component.download.task.TaskModuleType;

/**
 * The app (ad apk) download kind: its tasks (AppDownloadTask), plugin and delegate are looked up by this class.
 */
public class TaskModuleTypeApp implements TaskModuleType {
}
