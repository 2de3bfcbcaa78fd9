/*
 * Fetches the plugin list from a fixed read-page URL as a JSON protocol task, adding no
 * parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class PluginNetListTask extends ReaderProtocolJSONTask {
    public PluginNetListTask(ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.mUrl = ServerUrl.ReadPage.pluginListUrl;
    }
}
