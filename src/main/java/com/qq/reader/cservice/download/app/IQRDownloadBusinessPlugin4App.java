/*
 * Download plugin that identifies the app module by TaskModuleTypeApp. It returns a new
 * IDownloadModuleFactory4App on each call and null as its notification config.
 */
package com.qq.reader.cservice.download.app;

import com.qq.reader.component.download.sdk.IQRDownloadBusinessPlugin;
import com.qq.reader.component.download.sdk.IQRDownloadNotificationConfig;
import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.download.task.TaskModuleType;

public class IQRDownloadBusinessPlugin4App implements IQRDownloadBusinessPlugin {
    @Override
    public Class<? extends TaskModuleType> getType() {
        return TaskModuleTypeApp.class;
    }

    @Override
    public IDownloadModuleFactory getModuleFactory() {
        return new IDownloadModuleFactory4App();
    }

    @Override
    public IQRDownloadNotificationConfig getNotificationConfig() {
        return null;
    }
}
