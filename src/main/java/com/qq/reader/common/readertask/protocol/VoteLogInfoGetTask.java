/*
 * Takes the same bid and qtype parameters as VoteInfoGetTask but targets the popinfo dialog path,
 * appending both values unencoded.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class VoteLogInfoGetTask extends ReaderProtocolJSONTask {
    public VoteLogInfoGetTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String bookId, String qType) {
        super(readerJSONNetTaskListener);
        this.mUrl = OldServerUrl.SERVER_URL + "nativepage/popinfo/dialog?bid=" + bookId + "&qtype=" + qType;
    }
}
