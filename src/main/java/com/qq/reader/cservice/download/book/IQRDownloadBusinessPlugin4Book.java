/*
 * Registers whole-book downloads with the download SDK. TaskModuleTypeBook identifies the module,
 * and each getModuleFactory call returns a new IDownloadModuleFactory4Book that builds the
 * module's provider, delegate and workers.
 */
package com.qq.reader.cservice.download.book;

import com.qq.reader.component.download.sdk.IQRDownloadBusinessPlugin;
import com.qq.reader.component.download.sdk.IQRDownloadNotificationConfig;
import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.download.task.TaskModuleType;

/**
 * Plugs the whole-book download module (DownloadBookTask) into the plugin manager.
 */
public class IQRDownloadBusinessPlugin4Book implements IQRDownloadBusinessPlugin {
    @Override
    public Class<? extends TaskModuleType> getType() {
        return TaskModuleTypeBook.class;
    }

    @Override
    public IDownloadModuleFactory getModuleFactory() {
        return new IDownloadModuleFactory4Book();
    }

    @Override
    public IQRDownloadNotificationConfig getNotificationConfig() {
        // This module supplies no notification config.
        return null;
    }
}
