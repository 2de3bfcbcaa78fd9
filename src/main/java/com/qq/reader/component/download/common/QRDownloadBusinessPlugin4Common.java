/*
 * Plugs the common download module into the plugin manager: it names TaskModuleType4Common as its
 * type and supplies the module factory.
 */
package com.qq.reader.component.download.common;

import com.qq.reader.component.download.sdk.IQRDownloadBusinessPlugin;
import com.qq.reader.component.download.sdk.IQRDownloadNotificationConfig;
import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.download.task.TaskModuleType;

public class QRDownloadBusinessPlugin4Common implements IQRDownloadBusinessPlugin
{

    @Override
    public IDownloadModuleFactory getModuleFactory()
    {
        return new DownloadModuleFactory4Common();
    }

    @Override
    public Class<? extends TaskModuleType> getType()
    {
        return TaskModuleType4Common.class;
    }

    @Override
    public IQRDownloadNotificationConfig getNotificationConfig()
    {
        // Returns null, so this module gives the plugin manager no notification configuration.
        return null;
    }

}
