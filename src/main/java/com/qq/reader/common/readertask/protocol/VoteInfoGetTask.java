package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class VoteInfoGetTask extends ReaderProtocolJSONTask {
    public VoteInfoGetTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String str, String str2) {
        super(readerJSONNetTaskListener);
        // str is sent as bid and str2 as qtype, both appended unencoded.
        this.mUrl = OldServerUrl.SERVER_URL + "nativepage/popinfo/query?bid=" + str + "&qtype=" + str2;
    }
}
