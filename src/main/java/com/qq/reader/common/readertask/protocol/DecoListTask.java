/*
 * Requests the list for one decoration type. dressType is appended without a separator, so the
 * base URL has to end with ? or & already.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class DecoListTask extends ReaderProtocolJSONTask {
    public DecoListTask(int decoType, ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.DECO_LIST_URL + "dressType=" + decoType;
    }
}
