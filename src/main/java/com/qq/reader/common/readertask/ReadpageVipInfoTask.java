package com.qq.reader.common.readertask;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ReadpageVipInfoTask extends ReaderProtocolJSONTask {
    public ReadpageVipInfoTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        // The URL already ends in "?", so parameters added later follow it directly.
        this.mUrl = OldServerUrl.BASE_URL + "readonline/vipAdInfo?";
    }
}
