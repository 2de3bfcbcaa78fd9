/*
 * Static entry point that returns the common download delegate as an ISimpleDownloader. If the
 * plugin manager lacks the common plugin, it registers that plugin first.
 */
package com.qq.reader.component.download.common;

import android.app.Application;

import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.task.ITaskManagerDelegate;
import com.qq.reader.component.download.task.TaskModuleCenter;

public class SimpleDownloader
{

    /**
     * 获取通用下载对象
     * 
     * @param application 上下文
     * @return 实例化通用下载对象
     */
    public static ISimpleDownloader getDownloader(Application application)
    {
        // The class lock makes check-then-register one step, so concurrent callers cannot register
        // the plugin twice.
        synchronized (SimpleDownloader.class)
        {
            QRDownloadPluginManager manager = QRDownloadPluginManager.getInstance(application);
            if (manager.getPlugin(TaskModuleType4Common.class) == null)
            {
                manager.registerPlugin(new QRDownloadBusinessPlugin4Common());
            }

            ITaskManagerDelegate delegate = TaskModuleCenter.obtainDelegate(TaskModuleType4Common.class);
            delegate.init(application.getApplicationContext());
            // The cast needs the delegate for TaskModuleType4Common to implement
            // ISimpleDownloader; init runs again on every call.
            return (ISimpleDownloader) delegate;
        }
    }
}
