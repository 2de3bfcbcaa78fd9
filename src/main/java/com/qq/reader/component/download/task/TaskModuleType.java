package com.qq.reader.component.download.task;

/**
 * Marks a kind of download (common files, books, apps ...); each kind has its own plugin, manager and delegate.
 */
public interface TaskModuleType {
}
