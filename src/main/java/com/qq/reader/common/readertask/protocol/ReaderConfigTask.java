/*
 * Requests the reader configuration for a patch version, which is sent as the patchversion query
 * value.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ReaderConfigTask extends ReaderProtocolJSONTask {

    public ReaderConfigTask(String patchVersion, ReaderJSONNetTaskListener listener) {
        super(listener);
        setFailedType(1);
        // A null patchVersion is concatenated as the text "null".
        mUrl = OldServerUrl.READER_CONFIG_URL + "?patchversion=" + patchVersion;
    }
}
