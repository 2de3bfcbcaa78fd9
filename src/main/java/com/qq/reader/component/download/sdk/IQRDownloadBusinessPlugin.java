/*
 * One download module: its factory, the module type it is registered under, and its notification
 * settings (or null).
 */
package com.qq.reader.component.download.sdk;

import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.download.task.TaskModuleType;

/**
 * One download module registered with QRDownloadPluginManager.
 */
public interface IQRDownloadBusinessPlugin {
    IDownloadModuleFactory getModuleFactory();

    Class<? extends TaskModuleType> getType();

    IQRDownloadNotificationConfig getNotificationConfig();
}
