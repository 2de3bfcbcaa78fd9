package com.qq.reader.common.offline;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks the given address for the version of the offline web package's common resource folder; the
 * listener gets the JSON answer.
 */
public class OfflineResCommonDirCheckVersionTask extends ReaderProtocolJSONTask {

    public OfflineResCommonDirCheckVersionTask(ReaderJSONNetTaskListener listener, String url) {
        super(listener);
        mUrl = url;
    }
}
