package com.qq.reader.cservice.download.book;

import com.qq.reader.component.download.task.TaskModuleType;

/**
 * Whole-book downloads (a bought book fetched as one file onto the shelf).
 */
public class TaskModuleTypeBook implements TaskModuleType {
}
