package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class VoteInfoGetTask extends ReaderProtocolJSONTask {
    public VoteInfoGetTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String bookId, String qType) {
        super(readerJSONNetTaskListener);
        // bookId is sent as bid and qType as qtype, both appended unencoded.
        this.mUrl = OldServerUrl.SERVER_URL + "nativepage/popinfo/query?bid=" + bookId + "&qtype=" + qType;
    }
}
