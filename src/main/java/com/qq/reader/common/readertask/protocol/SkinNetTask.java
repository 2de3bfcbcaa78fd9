/*
 * A plugin download task for skins: it reuses PluginNetTask with the id and version, then points
 * the URL at the skin endpoint.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;

public class SkinNetTask extends PluginNetTask {

    public SkinNetTask(ReaderJSONNetTaskListener listener, String id,
                       String version) {
        super(listener, id, version);
        // Overrides the URL set by super with the trimmed id; a null id fails at trim().
        mUrl = OldServerUrl.SKIN_URL + id.trim();
    }
}
