/*
 * Requests one plugin's info by appending the trimmed plugin id and version to the plugin URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class PluginNetTask extends ReaderProtocolJSONTask {
    public PluginNetTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String pluginId, String version) {
        super(readerJSONNetTaskListener);
        // trim drops surrounding spaces from both values. A null id or version throws
        // NullPointerException.
        this.mUrl = OldServerUrl.pluginUrl + pluginId.trim() + "&version=" + version.trim();
    }

    /**
     * Each call appends another type parameter, so calling it twice adds type twice.
     */
    public void setType(String type) {
        this.mUrl += "&type=" + type;
    }
}
